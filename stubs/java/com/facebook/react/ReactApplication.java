// Stand-in for React Native's com.facebook.react.ReactApplication (the RN engine is native and not served here; no JS engine runs).
// An application that gives its ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
