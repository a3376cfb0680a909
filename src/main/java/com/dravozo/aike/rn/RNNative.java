/*
 * Exposes native Android functions to React Native JavaScript under the module name "RNNative" and
 * passes app events back to JS. JS calls arrive as @ReactMethod methods. Each one answers through
 * its Promise, posts an EventBus message for other screens, or starts a bundle or version check
 * whose callback settles the Promise. The instance registers on EventBus when it is built and
 * unregisters when the catalyst instance is destroyed. Its @Subscribe handlers run on the main
 * thread and emit device events such as "tellCallUpdate", "dialState", "RCTViewState" and
 * "RNLogin". Outbound call requests keep their Promise in a map keyed by call id until a matching
 * update event arrives.
 */
package com.dravozo.aike.rn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.dravozo.aike.activity.MainActivity;
import com.dravozo.aike.constant.AppConfig;
import com.dravozo.aike.entity.CallPhoneBean;
import com.dravozo.aike.lxytool.ActivityHolder;
import com.dravozo.aike.lxytool.PermissionUtils;
import com.dravozo.aike.network.NetWorkConfig;
import com.dravozo.aike.recording.RecordingActivityCallbacks;
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent;
import com.dravozo.aike.rn.callBack.IUpdateRNBundleCallBack;
import com.dravozo.aike.rn.callBack.IVersionConfigCallBack;
import com.dravozo.aike.rn.entity.RNBundleJsonItem;
import com.dravozo.aike.rn.entity.RNVersionConfigInfo;
import com.dravozo.aike.rn.event.LoginEvent;
import com.dravozo.aike.rn.event.PhoneStatusEvent;
import com.dravozo.aike.rn.event.ReloadEvent;
import com.dravozo.aike.rn.event.TellCallEvent;
import com.dravozo.aike.rn.event.TellCallPublicEvent;
import com.dravozo.aike.utils.HandlerUrl;
import com.dravozo.aike.utils.HardwareUtils;
import com.dravozo.aike.utils.SPUtils;
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity;
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog;
import com.dravozo.aike.webfunc.preload.PreWebview;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RNNative extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;
    int uploadIndex = 0;
    /**
     * Preference key used by both setOpenOff and getOpenOff.
     */
    public static String OPEN_APP_SPEED_OFF = "app_speed_open_off";

    /**
     * tell的回调
     */
    private Map<String, Promise> promiseHashMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Registration is guarded because EventBus throws when an object that is already registered
     * registers again.
     */
    public RNNative(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * hideTabBar only resolves with null; the str argument is not read.
     */
    @ReactMethod
    public void hideTabBar(String str, Promise promise) {
        try {
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * 退出当前栈
     *
     * @param promise
     */
    @ReactMethod
    public void pop(Promise promise) {
        try {
            // The current activity is finished first; the RN screen list below is then trimmed so
            // it matches what remains on screen.
            if (getCurrentActivity() != null) {
                getCurrentActivity().finish();
            }
            // Drops the finished screen from rnActivitys and points rnActivity at the new last
            // entry, or at none when it was the only one.
            if (RNActivity.rnActivitys.size() > 0) {
                RNActivity.rnActivitys.remove(RNActivity.rnActivitys.size() - 1);
                RNActivity.rnActivity = RNActivity.rnActivitys.isEmpty() ? null : RNActivity.rnActivitys.get(RNActivity.rnActivitys.size() - 1);
            }
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
        // Emits "RNOnPause" with the hostName of the screen that is now on top after the pop. When
        // no screen remains, rnActivity is null, the access throws, and the empty catch means no
        // event is sent.
        try {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("RNOnPause", RNActivity.rnActivity.hostName);
        } catch (Exception e) {
        }
    }

    /**
     * 更新号码
     *
     * @param simNumber1
     * @param simNumber2
     */
    @ReactMethod
    public void updateCallNumber(String simNumber1, String simNumber2) {
        // Both numbers are handed to AppConfig unchanged.
        AppConfig.Companion.setSimNumber(simNumber1, simNumber2);
    }

    /**
     * 获取常用数据
     *
     * @param promise
     */
    @ReactMethod
    public void getCommonHttpInfo(Promise promise) {
        // Resolves with the same string map that handlerLoginResult emits as "RNLogin";
        // getCommonInfoBundle lists its keys.
        promise.resolve(getCommonInfo());
    }

    /**
     * 展示loading
     */
    @ReactMethod
    public void showLoading() {
        // showLoading, hideLoading and showFail post plain strings on EventBus. Every String
        // subscriber gets them, including eventRNViewState in this class, which ignores them
        // because it matches only the RN_VIEW_STATE values.
        EventBus.getDefault().post("RN_VIEW_LOADING_SHOW");
    }

    /**
     * 隐藏loading
     */
    @ReactMethod
    public void hideLoading() {
        EventBus.getDefault().post("RN_VIEW_LOADING_DISS");
    }


    /**
     * 展示加载失败
     */
    @ReactMethod
    public void showFail() {
        EventBus.getDefault().post("RN_VIEW_LOADING_FAIL");
    }

    @ReactMethod
    public void checkRNBundle(final String moduleName, final Promise promise) {
        // One map is created up front and filled by whichever of success, noUpdate or fail runs.
        // JS tells the cases apart by "new" being true or false, or by the presence of the "fail"
        // key. The promise always resolves, even on failure.
        WritableMap map = Arguments.createMap();
        // The update check is started with null and true, not with moduleName. moduleName is used
        // only in fail, to report the locally installed version instead of the versionInfo passed
        // to the callback.
        RNBundleManager.startUpdateRNBundle(reactContext, null, true, new IUpdateRNBundleCallBack() {
            @Override
            public void success(String filePath, RNBundleJsonItem versionInfo) {
                String json = new Gson().toJson(versionInfo);
                map.putBoolean("new", true);
                map.putString("filePath", filePath);
                map.putString("versionInfo", json);
                promise.resolve(map);
            }

            @Override
            public void noUpdate(String filePath, RNBundleJsonItem versionInfo) {
                String json = new Gson().toJson(versionInfo);
                map.putBoolean("new", false);
                map.putString("filePath", filePath);
                map.putString("versionInfo", json);
                promise.resolve(map);
            }

            @Override
            public void fail(String filePath, String msg, RNBundleJsonItem versionInfo) {
                RNBundleJsonItem localVersionInfo = RNBundleManager.getLocalVersionInfo(reactContext, moduleName);
                String json = new Gson().toJson(localVersionInfo);

                map.putBoolean("fail", true);
                map.putString("filePath", filePath);
                map.putString("error", msg);
                map.putString("versionInfo", json);
                promise.resolve(map);
            }
        });
    }

    @ReactMethod
    public void reload(final String filePath, final Promise promise) {
        // Resolves with an empty string right after posting ReloadEvent, so the JS result says
        // nothing about whether the reload worked.
        EventBus.getDefault().post(new ReloadEvent(filePath));
        promise.resolve("");
    }

    /**
     * 获取本地模块版本信息
     *
     * @param moduleName
     * @param promise
     */
    @ReactMethod
    public void getLocalVersion(String moduleName, Promise promise) {
        WritableMap map = Arguments.createMap();
        RNBundleJsonItem jsonItem = RNBundleManager.getLocalVersionInfo(reactContext, moduleName);
        // When no local info exists for the module, the promise resolves with an empty map that
        // has no "data" key.
        if (jsonItem != null) map.putString("data", jsonItem.getJsonStr());
        promise.resolve(map);
    }

    /**
     * 获取线上模块版本信息
     *
     * @param moduleName
     * @param promise
     */
    @ReactMethod
    public void getOnlineLocalVersion(String moduleName, Promise promise) {
        // moduleName is not passed on; the whole version config string is returned under "data". A
        // failure also resolves, with an "error" key, so JS must check which key is present.
        RNBundleManager.getVersionConfigInfo(reactContext, null, new IVersionConfigCallBack() {
            @Override
            public void success(RNVersionConfigInfo configInfo) {
                WritableMap map = Arguments.createMap();
                map.putString("data", configInfo.getVersionConfig());
                promise.resolve(map);
            }

            @Override
            public void fail(String error) {
                WritableMap map = Arguments.createMap();
                map.putString("error", error);
                promise.resolve(map);
            }
        });
    }


    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregistering stops EventBus from holding this module and from delivering events after
        // the React instance is torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @ReactMethod
    public void linkH5(String url, Promise promise) {
        linkH5Static(url, promise);
    }

    /**
     * Static so that other native code can open a hybrid page; promise may be null. A null url or
     * a top activity that is missing, destroyed or finishing rejects with an empty message.
     * Otherwise the page is opened on the main looper, and the promise resolves as soon as that
     * work is posted, before it runs.
     */
    public static void linkH5Static(String url, Promise promise) {
        Activity topActivity = ActivityHolder.Companion.getInstance().getTopActivity();
        if (url == null || topActivity == null || topActivity.isDestroyed() || topActivity.isFinishing()) {
            if (promise != null) {
                promise.reject("");
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String pageUrl = url;
                    PreWebview preWebview = PreWebview.Companion.obtainRnPoolsWebView(topActivity);
                    preWebview.load();
                    if (preWebview == null || preWebview.getSpareWebview() == null) {
                        if (promise != null) {
                            promise.reject("");
                        }
                    } else {
                        //判断是否是全路径
                        if (!pageUrl.startsWith("http") && !pageUrl.startsWith("https")) {
                            pageUrl = NetWorkConfig.INSTANCE.getHybridUrl() + pageUrl;
                        }
                        // MainActivity is started from the top activity with rnIn true and the
                        // final URL.
                        topActivity.startActivity(new Intent(topActivity, MainActivity.class).putExtra("rnIn", true).putExtra("url", pageUrl));
                    }
                }
            });
            if (promise != null) {
                promise.resolve("");
            }
        }
    }

    /***
     * 退出登录
     */
    @ReactMethod
    public void toLogin() {
        // An app-quit operation log is posted first, and only then does AppConfig log the user
        // out.
        HandlePostLog.INSTANCE.postLogBaseTopic(HandleLogEntity.INSTANCE.getTOPIC_APP_OPERATION(),
                HandleLogEntity.INSTANCE.getEVENT_APPQUIT(),
                "H5通知重新登录");
        AppConfig.Companion.appLogOut(reactContext);
    }

    @ReactMethod
    public void setCallCenter(boolean state) {
        AppConfig.Companion.setCallCenter(state);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginEvent event) {
        try {
            // Only events with isLogin true push the common info to JS; other LoginEvents are
            // ignored. Exceptions are printed, not rethrown, so a failing emit does not reach
            // EventBus delivery.
            if (event.isLogin()) {
                handlerLoginResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void switchOrg(String orgVo) {
        // switchOrg and updateUserInfo forward the raw JSON strings to RecordingActivityCallbacks
        // without parsing them.
        RecordingActivityCallbacks.Companion.switchOrg(orgVo);
    }

    @ReactMethod
    public void updateUserInfo(String userInfoJson) {
        RecordingActivityCallbacks.Companion.updateUserInfo(userInfoJson);
    }

    /**
     * 外呼
     *
     * @param jsonStr
     */
    @ReactMethod
    public void callTell(String jsonStr, Promise promise) {
        // The call_id parsed from the JSON becomes the key for the stored promise, and the raw
        // JSON is then posted as a TellCallEvent. The promise stays pending until
        // eventCallTellUpdate receives an update with the same callId. A second request with the
        // same call_id replaces the earlier promise in the map.
        CallPhoneBean callPhoneBean = new Gson().fromJson(jsonStr, CallPhoneBean.class);
        promiseHashMap.put(callPhoneBean.getCall_id(), promise);
        EventBus.getDefault().post(new TellCallEvent(jsonStr));
    }

    /**
     * 公外接入
     *
     * @param jsonStr
     * @param promise
     */
    @ReactMethod
    public void callPublicTell(String jsonStr, Promise promise) {
        // Works like callTell but posts TellCallPublicEvent. Both methods share promiseHashMap, so
        // the call ids of both kinds compete for the same keys.
        CallPhoneBean callPhoneBean = new Gson().fromJson(jsonStr, CallPhoneBean.class);
        promiseHashMap.put(callPhoneBean.getCall_id(), promise);
        EventBus.getDefault().post(new TellCallPublicEvent(jsonStr));
    }


    /**
     * 获取可用sim卡数量
     *
     * @param promise
     */
    @ReactMethod
    public void getSimAmount(Promise promise) {
        final SubscriptionManager subscriptionManager = (SubscriptionManager) reactContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // The count of active SIMs is read only after READ_PHONE_STATE is granted. Denial rejects
        // with code "401".
        PermissionUtils.INSTANCE.checkPermissions(reactContext, new String[]{Manifest.permission.READ_PHONE_STATE}, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean granted) {
                if (granted) {
                    // Resolves with the number of active subscriptions as an integer.
                    promise.resolve(subscriptionManager.getActiveSubscriptionInfoCount());
                } else {
                    promise.reject("401", "没有权限");
                }
                return null;
            }
        });
    }


    @ReactMethod
    public void buglyError(String value, Promise promise) {
        try {
            // The JS text is wrapped in a Throwable so Bugly records it as a caught exception;
            // "200" signals that it was handed over.
            CrashReport.postCatchedException(new Throwable(value));
            promise.resolve("200");
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e.getMessage());
        }
    }

    @ReactMethod
    public void changeSpeed(Boolean state, Promise promise) {
        // The new speed state is saved first in every case. When the state is false, the home
        // activity is started and the top activity's spare preloaded web view is pointed at the
        // hybrid base URL. A rejection means there is no live top activity or no spare web view,
        // but the save and the home navigation have already happened. When the state is true, the
        // method just resolves.
        setAppSpeed(state);
        if (!state) {
            HandlerUrl.toHomeActivity(reactContext);
            Activity topActivity = ActivityHolder.Companion.getInstance().getTopActivity();
            if (topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
                PreWebview preWebview = PreWebview.Companion.obtain(topActivity);
                if (preWebview == null || preWebview.getSpareWebview() == null) {
                    promise.reject("");
                } else {
                    preWebview.getSpareWebview().loadUrl(NetWorkConfig.INSTANCE.getHybridUrl());
                    promise.resolve("");
                }
            } else {
                promise.reject("");
            }
        } else {
            promise.resolve("");
        }
    }

    /**
     * 获取本地存储
     *
     * @param key
     * @param promise
     */
    @ReactMethod
    public void getLocal(String key, Promise promise) {
        try {
            // A missing key gives "". Any exception also resolves with "" instead of rejecting, so
            // JS cannot tell an error from an empty value.
            promise.resolve(SPUtils.Companion.getInstance().getStringSp(key, ""));
        } catch (Exception e) {
            promise.resolve("");
        }
    }

    /**
     * 储存本地
     *
     * @param key
     * @param value
     * @param promise
     */
    @ReactMethod
    public void saveLocal(String key, String value, Promise promise) {
        try {
            // Resolves with whatever saveValue returns; an exception resolves with "".
            promise.resolve(SPUtils.Companion.getInstance().saveValue(key, value));
        } catch (Exception e) {
            promise.resolve("");
        }
    }

    /**
     * 唤醒设置权限界面
     */
    @ReactMethod
    public void openAppSetting() {
        try {
            Intent intent = new Intent();
            // Opens this app's page in the system settings. FLAG_ACTIVITY_NEW_TASK is needed
            // because reactContext is not an Activity context. Any failure is silently ignored.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", reactContext.getPackageName(), null);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventCallTellUpdate(TellCallUpdateEvent event) {
        try {
            // A pending promise for this callId is resolved once and then removed, so later
            // updates for the same call go out as "tellCallUpdate" device events instead. Updates
            // with no pending promise are always emitted.
            Promise promise = promiseHashMap.get(event.getCallId());
            WritableMap map = Arguments.createMap();
            map.putString("callId", event.getCallId());
            map.putBoolean("update", event.getUpdate());
            map.putBoolean("public", event.getPublic());
            map.putInt("duration", event.getDuration());
            map.putString("msg", event.getMsg());
            map.putString("modelJson", event.getModelJson());
            if (promise != null) {
                promise.resolve(map);
                promiseHashMap.remove(event.getCallId());
            } else {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("tellCallUpdate", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 电话状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventPhoneStatus(PhoneStatusEvent event) {
        try {
            // The whole PhoneStatusEvent is serialized with Gson, and JS receives it under
            // "dialState" as one JSON string, not as a map.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("dialState", new Gson().toJson(event));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RN状态
     *
     * @param value
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventRNViewState(String value) {
        try {
            // Only the two RN_VIEW_STATE strings are handled, mapped to "show" and "diss". Every
            // other String posted on EventBus, including the loading strings above, is ignored.
            if ("RN_VIEW_STATE_SHOW".equals(value)) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("RCTViewState", "show");
            } else if ("RN_VIEW_STATE_DISS".equals(value)) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("RCTViewState", "diss");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no catch of its own; loginEvent, its caller here, catches any failure of the emit.
     */
    public void handlerLoginResult() {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("RNLogin", getCommonInfo());
    }

    /**
     * 获取基本数据
     */
    public static WritableMap getCommonInfo() {
        // Copies each Bundle entry into the map as a string. Every value in getCommonInfoBundle is
        // put as a string, so getString returns each of them, and a null value stays null.
        WritableMap map = Arguments.createMap();
        Bundle bundle = getCommonInfoBundle();
        for (String key : bundle.keySet()) {
            map.putString(key, bundle.getString(key));
        }
        return map;
    }

    /**
     * 获取基本数据
     */
    public static Bundle getCommonInfoBundle() {
        Bundle bundle = new Bundle();
        // Builds the keys token, loginType, pushCID, deviceId, apiUrl and userInfo.
        bundle.putString("token", AppConfig.Companion.getUserToken());
        bundle.putString("loginType", AppConfig.Companion.getLoginType());
        bundle.putString("pushCID", AppConfig.Companion.getPushClientId());
        bundle.putString("deviceId", HardwareUtils.Companion.getInstance().getDeviceId());
        bundle.putString("apiUrl", NetWorkConfig.INSTANCE.getBaseUrl());
        try {
            bundle.putString("userInfo", new Gson().toJson(AppConfig.Companion.getUserInfo()));
        } catch (Exception e) {
            // If Gson throws while serializing the user info, "{}" is sent instead, so the key is
            // always present.
            bundle.putString("userInfo", "{}");
            e.printStackTrace();
        }
        return bundle;
    }


    /**
     * 更改app 的speed状态值
     *
     * @param state Boolean
     */
    public static void setAppSpeed(Boolean state) {
        // setAppSpeed and getAppSpeed share the key "app_speed"; when nothing is stored, the read
        // defaults to false.
        SPUtils.Companion.getInstance().saveValue("app_speed", state);
    }

    /**
     * 获取app 的 speed状态
     */
    public static Boolean getAppSpeed() {
        return SPUtils.Companion.getInstance().getBoolSp("app_speed", false);
    }

    /**
     * 更改app 的 speed off 状态值
     *
     * @param state Boolean
     */
    public static void setOpenOff(Boolean state) {
        SPUtils.Companion.getInstance().saveValue(OPEN_APP_SPEED_OFF, state);
    }

    /**
     * 获取app 的 speed off 状态
     */
    public static Boolean getOpenOff() {
        Boolean isCanShowOff = false;
        // Returns true only when the stored string equals "true" ignoring case. Null, a missing
        // value (which defaults to "false") or any other text gives false.
        String isShowOff = SPUtils.Companion.getInstance().getStringSp(OPEN_APP_SPEED_OFF, "false");
        if (isShowOff != null && isShowOff.equalsIgnoreCase("true")) {
            isCanShowOff = true;
        }
        return isCanShowOff;
    }

    @Override
    public String getName() {
        // JS finds this module under this name in NativeModules.
        return "RNNative";
    }
}
