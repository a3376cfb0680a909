// Stand-in for React Native's com.facebook.react.bridge.Arguments (the RN engine is native and not served here; no JS engine runs).
// Makes the maps native code passes to JS.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
