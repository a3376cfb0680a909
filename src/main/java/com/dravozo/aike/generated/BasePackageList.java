package com.dravozo.aike.generated;

import org.unimodules.core.interfaces.Package;

import java.util.ArrayList;
import java.util.List;

/**
 * The unimodule packages linked into the app (react-native-unimodules writes this list at build
 * time). This build links none.
 */
public class BasePackageList {
    public List<Package> getPackageList() {
        return new ArrayList<Package>();
    }
}
