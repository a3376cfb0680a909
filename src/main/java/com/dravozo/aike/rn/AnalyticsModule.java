/*
 * A React Native module exposed to JS as UMAnalyticsModule, where each @ReactMethod forwards
 * straight to MobclickAgent. Page calls pass only the name, while event calls also pass the stored
 * context.
 */
package com.dravozo.aike.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计给 JS 的桥（友盟在 AKApplication 初始化）：页面进入/离开与自定义事件
 */
public class AnalyticsModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;

    public AnalyticsModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getName() {
        return "UMAnalyticsModule";
    }

    @ReactMethod
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @ReactMethod
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @ReactMethod
    public void onEvent(String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    @ReactMethod
    public void onEventWithMap(String eventId, ReadableMap map) {
        // toHashMap turns the JS object into Java values, so {"tab":"home"} arrives as one String
        // entry and JS numbers arrive as Double.
        Map<String, Object> values = new HashMap<>(map.toHashMap());
        MobclickAgent.onEventObject(context, eventId, values);
    }
}
