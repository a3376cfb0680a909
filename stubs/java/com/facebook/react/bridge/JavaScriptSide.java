// Stand-in for the JS side of a React context (the RN engine is native and not served here; no JS engine runs).
// Not part of RN: stands where the JS bundle would run. call() invokes a module's @ReactMethod
// as JS does (JS numbers fit the parameter's number type, a Map becomes a ReadableMap, and a trailing
// Promise parameter gets a PromiseImpl, which call() returns). Events native code emits through
// RCTDeviceEventEmitter reach the listeners added here and are kept in order per name.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaScriptSide {
    public interface Listener {
        void onEvent(Object data);
    }

    private final ReactContext context;
    private final Map<String, List<Listener>> listeners = new HashMap<>();
    private final Map<String, List<Object>> received = new HashMap<>();

    JavaScriptSide(ReactContext context) {
        this.context = context;
    }

    public synchronized void addListener(String eventName, Listener listener) {
        listeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    /** Every payload emitted under eventName so far, in order. */
    public synchronized List<Object> getEvents(String eventName) {
        List<Object> list = received.get(eventName);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    void receive(String eventName, Object data) {
        List<Listener> ls;
        synchronized (this) {
            received.computeIfAbsent(eventName, k -> new ArrayList<>()).add(data);
            ls = new ArrayList<>(listeners.getOrDefault(eventName, new ArrayList<>()));
        }
        for (Listener l : ls) l.onEvent(data);
    }

    /** NativeModules[moduleName][methodName](...args); returns the promise when the method takes one. */
    public PromiseImpl call(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = context.getNativeModule(moduleName);
        if (module == null) throw new IllegalArgumentException("no native module " + moduleName);
        for (Method m : module.getClass().getMethods()) {
            if (!m.getName().equals(methodName) || !m.isAnnotationPresent(ReactMethod.class)) continue;
            Class<?>[] types = m.getParameterTypes();
            boolean withPromise = types.length > 0 && types[types.length - 1] == Promise.class;
            if (types.length != args.length + (withPromise ? 1 : 0)) {
                throw new IllegalArgumentException(moduleName + "." + methodName + " takes " + types.length + " arguments");
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < args.length; i++) values[i] = fromJs(args[i], types[i]);
            PromiseImpl promise = withPromise ? new PromiseImpl() : null;
            if (withPromise) values[types.length - 1] = promise;
            try {
                m.invoke(module, values);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
            return promise;
        }
        throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
    }

    @SuppressWarnings("unchecked")
    private static Object fromJs(Object arg, Class<?> type) {
        if (arg instanceof Map && type == ReadableMap.class) return new JavaOnlyMap((Map<String, ?>) arg);
        if (arg instanceof Number) {
            Number n = (Number) arg;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
        }
        return arg;
    }
}
