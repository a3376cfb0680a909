// Stand-in for React Native's com.facebook.react.bridge.ReactContext (the RN engine is native and not served here; no JS engine runs).
// The context native modules live in: the current activity, the modules JS can call, and
// getJSSide(), the stand-in's JS side (calls modules as JS does and receives what native code sends).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private volatile Activity currentActivity;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final JavaScriptSide jsSide = new JavaScriptSide(this);

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean hasCurrentActivity() {
        return currentActivity != null;
    }

    /** Only RCTDeviceEventEmitter is a JS module here: its emit() reaches getJSSide()'s listeners. */
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("no JS module " + jsInterface.getName());
        }
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            jsSide.receive((String) args[0], args[1]);
            return null;
        });
    }

    public synchronized void registerNativeModule(NativeModule module) {
        modules.put(module.getName(), module);
    }

    public synchronized NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    public synchronized <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule m : modules.values()) {
            if (moduleClass.isInstance(m)) return moduleClass.cast(m);
        }
        return null;
    }

    public synchronized List<NativeModule> getNativeModules() {
        return new ArrayList<>(modules.values());
    }

    public JavaScriptSide getJSSide() {
        return jsSide;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostPause() {
    }

    public void onHostDestroy() {
        currentActivity = null;
    }

    /** The context is torn down: every module is told, as when the JS instance is destroyed. */
    public void destroy() {
        for (NativeModule m : getNativeModules()) m.onCatalystInstanceDestroy();
        currentActivity = null;
    }
}
