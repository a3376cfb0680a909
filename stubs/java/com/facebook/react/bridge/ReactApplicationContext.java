// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (the RN engine is native and not served here; no JS engine runs).
// The React context made on the application context.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
