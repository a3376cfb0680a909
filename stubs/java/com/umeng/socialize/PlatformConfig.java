// Stand-in for com.umeng.socialize.PlatformConfig (UMeng share SDK, not served): keeps the share
// platforms' app keys and FileProvider authorities, read back with get("<platform>.<key>").
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String> configs = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        configs.put("weixin.appId", appId);
        configs.put("weixin.appSecret", appSecret);
    }

    public static void setWXFileProvider(String authority) {
        configs.put("weixin.fileProvider", authority);
    }

    public static void setWXWork(String corpId, String secret, String agentId, String scheme) {
        configs.put("wxwork.corpId", corpId);
        configs.put("wxwork.secret", secret);
        configs.put("wxwork.agentId", agentId);
        configs.put("wxwork.scheme", scheme);
    }

    public static void setWXWorkFileProvider(String authority) {
        configs.put("wxwork.fileProvider", authority);
    }

    public static String get(String key) {
        return configs.get(key);
    }
}
