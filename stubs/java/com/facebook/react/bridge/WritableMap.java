// Stand-in for React Native's com.facebook.react.bridge.WritableMap (the RN engine is native and not served here; no JS engine runs).
// A map native code fills for JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    void putInt(String key, int value);
}
