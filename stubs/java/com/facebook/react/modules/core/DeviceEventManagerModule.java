// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (the RN engine is native and not served here; no JS engine runs).
// Holds the JS interface native code sends events through.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
