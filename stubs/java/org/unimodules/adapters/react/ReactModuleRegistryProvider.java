// Stand-in for org.unimodules.adapters.react.ReactModuleRegistryProvider (react-native-unimodules,
// not served): keeps the unimodule packages and singleton modules the app starts with.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;
import org.unimodules.core.interfaces.SingletonModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Only stores the two lists, while the real provider also builds module registries from them.
 */
public class ReactModuleRegistryProvider {
    private final List<Package> packages;
    private final List<SingletonModule> singletonModules;

    public ReactModuleRegistryProvider(List<Package> initialPackages, List<SingletonModule> singletonModules) {
        packages = initialPackages == null ? new ArrayList<Package>() : initialPackages;
        this.singletonModules = singletonModules == null ? new ArrayList<SingletonModule>() : singletonModules;
    }

    public List<Package> getPackages() {
        return packages;
    }

    public List<SingletonModule> getSingletonModules() {
        return singletonModules;
    }
}
