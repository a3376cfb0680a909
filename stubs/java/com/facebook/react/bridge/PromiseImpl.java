// Stand-in for React Native's com.facebook.react.bridge.PromiseImpl (the RN engine is native and not served here; no JS engine runs).
// The promise the JS side hands to a native method: it settles once, and JS (a test) reads or
// awaits the outcome.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PromiseImpl implements Promise {
    private final CountDownLatch settled = new CountDownLatch(1);
    private volatile boolean resolved;
    private volatile Object value;
    private volatile String code;
    private volatile String message;
    private volatile Throwable error;

    @Override
    public void resolve(Object value) {
        if (settled.getCount() == 0) return;
        this.value = value;
        resolved = true;
        settled.countDown();
    }

    @Override
    public void reject(String message) {
        settle("EUNSPECIFIED", message, null);
    }

    @Override
    public void reject(String code, String message) {
        settle(code, message, null);
    }

    @Override
    public void reject(Throwable throwable) {
        settle("EUNSPECIFIED", throwable.getMessage(), throwable);
    }

    private void settle(String code, String message, Throwable error) {
        if (settled.getCount() == 0) return;
        this.code = code;
        this.message = message;
        this.error = error;
        settled.countDown();
    }

    public boolean isSettled() { return settled.getCount() == 0; }
    public boolean isResolved() { return resolved; }
    public boolean isRejected() { return isSettled() && !resolved; }
    public Object getValue() { return value; }
    public String getCode() { return code; }
    public String getMessage() { return message; }
    public Throwable getError() { return error; }

    /** Waits up to timeoutMs for the promise to settle; true when it did. */
    public boolean await(long timeoutMs) throws InterruptedException {
        return settled.await(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
