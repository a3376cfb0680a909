/*
 * Registers the app's React Native native modules with a React instance. createNativeModules
 * builds six modules, each given the same ReactApplicationContext, and createViewManagers supplies
 * no view managers.
 */
package com.dravozo.aike.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class RNNativePackage implements ReactPackage {

    public RNNativePackage() {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds fresh module instances; RNNative also registers itself on EventBus in
        // its constructor.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNNative(reactContext));
        modules.add(new RNSip(reactContext));
        modules.add(new AnalyticsModule(reactContext));
        modules.add(new LXRNAliLog(reactContext));
        modules.add(new RNSensors(reactContext));
        modules.add(new RNRecording(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {

        return new ArrayList<>();
    }

}
