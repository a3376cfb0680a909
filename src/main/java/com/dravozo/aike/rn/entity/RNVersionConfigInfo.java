/*
 * Bean that pairs a version config string with a bundle item and an online flag.
 */
package com.dravozo.aike.rn.entity;

public class RNVersionConfigInfo {

    private String versionConfig;

    private RNBundleJsonItem jsonItem;

    /**
     * Defaults to true, so an instance whose setter is never called reads as online; the boxed
     * type still lets setOnline store null.
     */
    private Boolean online = true;

    public String getVersionConfig() {
        return versionConfig;
    }

    public void setVersionConfig(String versionConfig) {
        this.versionConfig = versionConfig;
    }

    public RNBundleJsonItem getJsonItem() {
        return jsonItem;
    }

    public void setJsonItem(RNBundleJsonItem jsonItem) {
        this.jsonItem = jsonItem;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }
}
