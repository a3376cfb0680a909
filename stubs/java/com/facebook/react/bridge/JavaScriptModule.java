// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule (the RN engine is native and not served here; no JS engine runs).
// A JS-side interface native code calls through ReactContext.getJSModule.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
