/*
 * A read-only rule object. The lists and packageInfo stay null when the JSON omits them, so
 * matching code null-checks before calling contains.
 */
package com.dravozo.aike.rn.entity;

import java.util.List;

/**
 * 灰度：userIds 或 cropIds 命中时使用 packageInfo
 */
public class RNVersionGrayConfigItem {

    private List<String> userIds;

    private List<String> cropIds;

    private RNBundleJsonItem packageInfo;

    public List<String> getUserIds() {
        return userIds;
    }

    public List<String> getCropIds() {
        return cropIds;
    }

    public RNBundleJsonItem getPackageInfo() {
        return packageInfo;
    }
}
