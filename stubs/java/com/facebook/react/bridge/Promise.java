// Stand-in for React Native's com.facebook.react.bridge.Promise (the RN engine is native and not served here; no JS engine runs).
// The result handle a JS call awaits; PromiseImpl is the one the JS side passes.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
