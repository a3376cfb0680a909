// Stand-in for React Native's com.facebook.react.ReactInstanceManager (the RN engine is native and not served here; no JS engine runs).
// Makes the React context: a ReactApplicationContext holding every module of the host's
// packages (built on the calling thread, not in the background), and follows the hosting activity's
// lifecycle. getJSBundleFile() tells which bundle the context was made for (no bundle is run).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactInstanceManager {
    private final ReactNativeHost host;
    private volatile ReactApplicationContext currentContext;
    private volatile String jsBundleFile;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(ReactNativeHost host) {
        this.host = host;
    }

    public ReactContext getCurrentReactContext() {
        return currentContext;
    }

    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public boolean hasStartedCreatingInitialContext() {
        return currentContext != null;
    }

    public synchronized void createReactContextInBackground() {
        if (currentContext == null) createContext();
    }

    public synchronized void recreateReactContextInBackground() {
        destroyContext();
        createContext();
    }

    private void createContext() {
        String file = host.getJSBundleFile();
        jsBundleFile = file != null ? file : "assets://" + host.getBundleAssetName();
        ReactApplicationContext context = new ReactApplicationContext(host.getApplication());
        for (ReactPackage p : host.getPackages()) {
            for (NativeModule m : p.createNativeModules(context)) context.registerNativeModule(m);
        }
        if (currentActivity != null) context.onHostResume(currentActivity);
        currentContext = context;
    }

    private void destroyContext() {
        ReactApplicationContext old = currentContext;
        currentContext = null;
        if (old != null) old.destroy();
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        currentActivity = activity;
        backBtnHandler = handler;
        ReactContext c = currentContext;
        if (c != null) c.onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
        ReactContext c = currentContext;
        if (c != null) c.onHostPause();
    }

    public void onHostDestroy(Activity activity) {
        if (activity != currentActivity) return;
        currentActivity = null;
        backBtnHandler = null;
        ReactContext c = currentContext;
        if (c != null) c.onHostDestroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** No JS handles the back button here, so the activity's default runs. */
    public void onBackPressed() {
        if (backBtnHandler != null) backBtnHandler.invokeDefaultOnBackPressed();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onWindowFocusChange(boolean hasFocus) {
    }

    public synchronized void destroy() {
        destroyContext();
        currentActivity = null;
        backBtnHandler = null;
    }
}
