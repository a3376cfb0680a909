// Stand-in for React Native's com.facebook.react.PackageList (the RN engine is native and not served here; no JS engine runs).
// RN's build generates this list of autolinked library packages; no RN library with native
// code is linked in this build, so the list starts empty (the app adds its own packages to it).
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

public class PackageList {
    private final Application application;

    public PackageList(Application application) {
        this.application = application;
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
