// Stand-in for org.unimodules.core.interfaces.Package (react-native-unimodules, not served): a
// unimodule package listed by the app's generated BasePackageList.
package org.unimodules.core.interfaces;

public interface Package {
}
