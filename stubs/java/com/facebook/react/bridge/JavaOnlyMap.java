// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyMap (the RN engine is native and not served here; no JS engine runs).
// A plain map, the form maps take between native code and JS here.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public JavaOnlyMap() {
    }

    public JavaOnlyMap(Map<String, ?> values) {
        map.putAll(values);
    }

    @Override public boolean hasKey(String name) { return map.containsKey(name); }
    @Override public String getString(String name) { return (String) map.get(name); }
    @Override public HashMap<String, Object> toHashMap() { return new HashMap<>(map); }
    @Override public void putBoolean(String key, boolean value) { map.put(key, value); }
    @Override public void putString(String key, String value) { map.put(key, value); }
    @Override public void putInt(String key, int value) { map.put(key, value); }

    @Override
    public boolean equals(Object o) {
        return o instanceof JavaOnlyMap && map.equals(((JavaOnlyMap) o).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
