// Stand-in for React Native's com.facebook.react.modules.core.DefaultHardwareBackBtnHandler (the RN engine is native and not served here; no JS engine runs).
// What runs when JS does not handle the back button.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
