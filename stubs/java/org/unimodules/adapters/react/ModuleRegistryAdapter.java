// Stand-in for org.unimodules.adapters.react.ModuleRegistryAdapter (react-native-unimodules, not
// served): the ReactPackage that exposes unimodules to JS. A unimodule package here carries no native
// module of its own (the Package stand-in has no members), so this package adds none.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ModuleRegistryAdapter implements ReactPackage {
    private final ReactModuleRegistryProvider moduleRegistryProvider;

    public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
        this.moduleRegistryProvider = moduleRegistryProvider;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
