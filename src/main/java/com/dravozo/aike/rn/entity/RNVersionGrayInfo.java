/*
 * Bean holding gray-release rules: three string-keyed maps from a key to a bundle item, plus one
 * gray config item.
 */
package com.dravozo.aike.rn.entity;

import java.util.HashMap;

public class RNVersionGrayInfo {

    /**
     * Null until set; the getter returns the stored map itself, so a caller that edits it changes
     * this object's map.
     */
    private HashMap<String, RNBundleJsonItem> userIds;

    private HashMap<String, RNBundleJsonItem> cropIds;

    private HashMap<String, RNBundleJsonItem> channels;

    /**
     * Separate from the three maps, and null until setGray is called.
     */
    private RNVersionGrayConfigItem gray;


    public HashMap<String, RNBundleJsonItem> getUserIds() {
        return userIds;
    }

    public void setUserIds(HashMap<String, RNBundleJsonItem> userIds) {
        this.userIds = userIds;
    }

    public HashMap<String, RNBundleJsonItem> getCropIds() {
        return cropIds;
    }

    public void setCropIds(HashMap<String, RNBundleJsonItem> cropIds) {
        this.cropIds = cropIds;
    }

    public HashMap<String, RNBundleJsonItem> getChannels() {
        return channels;
    }

    public void setChannels(HashMap<String, RNBundleJsonItem> channels) {
        this.channels = channels;
    }

    public RNVersionGrayConfigItem getGray() {
        return gray;
    }

    public void setGray(RNVersionGrayConfigItem gray) {
        this.gray = gray;
    }
}
