/*
 * A bundle item with optional gray-release rules added, which stay null until setGrayConfig is
 * called.
 */
package com.dravozo.aike.rn.entity;

public class RNVersionInfo extends RNBundleJsonItem {

    private RNVersionGrayInfo grayConfig;

    public RNVersionGrayInfo getGrayConfig() {
        return grayConfig;
    }

    public void setGrayConfig(RNVersionGrayInfo grayConfig) {
        this.grayConfig = grayConfig;
    }
}
