/*
 * A React Native native module that JavaScript reaches under the name "LXRNAliLog". Its two
 * methods forward log calls to HandlePostLog.INSTANCE, passing subject first, then mark and
 * logName, with a fixed 0.
 */
package com.dravozo.aike.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog;

public class LXRNAliLog extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;

    public LXRNAliLog(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getName() {
        // JavaScript must use exactly this string to find the module.
        return "LXRNAliLog";
    }

    @ReactMethod
    public void addLogEventType(String mark, String logName, String subject) {
        HandlePostLog.INSTANCE.postLogBaseTopic(subject, mark, logName, 0);
    }

    @ReactMethod
    public void addNoOffLogEventType(String mark, String logName, String subject) {
        HandlePostLog.INSTANCE.postNoOffLogBaseTopic(subject, mark, logName, 0);
    }
}
