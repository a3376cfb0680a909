// Stand-in for React Native's com.facebook.react.bridge.NativeModule (the RN engine is native and not served here; no JS engine runs).
// A module JS can call by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    /** Called when the React context that holds the module is destroyed. */
    void onCatalystInstanceDestroy();
}
