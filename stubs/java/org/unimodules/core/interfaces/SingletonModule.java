// Stand-in for org.unimodules.core.interfaces.SingletonModule (react-native-unimodules, not served):
// a process-wide unimodule, given to ReactModuleRegistryProvider.
package org.unimodules.core.interfaces;

public interface SingletonModule {
    String getName();
}
