/*
 * Only the module name and the raw JSON have setters, so version and android are filled only by a
 * JSON parser that writes fields directly. transient keeps jsonStr out of both Gson and Java
 * serialization.
 */
package com.dravozo.aike.rn.entity;

/**
 * rn-version.json 里的一个包：模块名、版本、Android 包（zip）地址
 */
public class RNBundleJsonItem {

    private String moduleName;

    private String version;

    private String android;

    /** 读出该条目的整段配置原文（不属于 json 字段） */
    private transient String jsonStr;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getVersion() {
        return version;
    }

    public String getAndroid() {
        return android;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
