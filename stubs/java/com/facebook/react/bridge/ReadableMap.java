// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (the RN engine is native and not served here; no JS engine runs).
// A map read by native code from JS arguments.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    HashMap<String, Object> toHashMap();
}
