/*
 * Bridges the SIP stack to React Native as the RNSip module. JS calls the init, register, answer,
 * hang-up, mute and speaker methods, which act on the shared SipManager, and SIP events posted to
 * EventBus come back to JS. The module subscribes to EventBus in its constructor and unsubscribes
 * when the React instance is destroyed. register stores its promise under "register"; the next
 * registration-state event settles that promise, and state events that arrive with no pending
 * promise are emitted to JS as sipRegister. Call-state and server-state events are emitted to JS
 * as JSON strings.
 */
package com.dravozo.aike.rn;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dravozo.aike.recording.entities.databean.DialMsgBean;
import com.dravozo.aike.sip.CallInfoEntity;
import com.dravozo.aike.sip.SipManager;
import com.dravozo.aike.utils.PermissionUtils;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

public class RNSip extends ReactContextBaseJavaModule{


    private ReactApplicationContext reactContext;
    /**
     * Pending promises keyed by operation; only "register" is used, set in register and removed
     * once sipRegister settles it or registration fails.
     */
    private HashMap<String, Promise> promiseHashMap = new HashMap<>();


    public RNSip(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // The guard avoids registering the same subscriber twice, which EventBus would reject with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            //加入订阅者
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public String getName() {
        return "RNSip";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregistering on teardown stops events from reaching a module whose React context is
        // gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 初始化sip
     */
    @ReactMethod
    public void init(){

        // The current Activity can be null when no Activity is in front.
        SipManager sipManager = SipManager.getInstance(reactContext.getCurrentActivity());
        sipManager.initSip();
    }

    /**
     * 注册sip
     * @param model sip 注册参数
     */
    @ReactMethod
    public void register(String model, Promise promise){

        try {
            // A missing userName, password or address key makes getString throw, and the catch
            // rejects with that message.
            JSONObject modelObj = new JSONObject(model);



            String username = modelObj.getString("userName");//用户名
            String pwd = modelObj.getString("password");//密码
            String ip = modelObj.getString("address");//sip服务器地址

            // The promise is stored before register is called, so a state event raised right after
            // registration starts can find it.
            promiseHashMap.put("register", promise);//注册成功的回调
            SipManager sipManager = SipManager.getInstance(reactContext.getCurrentActivity());

            // A null result means registration did not start; the entry is removed so that a later
            // event goes to JS instead of to this rejected promise.
            if(sipManager.register(username,pwd,ip)==null){
                promiseHashMap.remove("register");
                promise.reject("500", "注册失败");
            }
        }catch (Exception e){
            e.printStackTrace();
            promiseHashMap.remove("register");
            promise.reject("500", e.getMessage());
        }

    }
    /**
     * 接听电话
     * @param promise
     */
    @ReactMethod
    public void answerCall(Promise promise){
        Activity activity = getCurrentActivity();
        SipManager sipManager = SipManager.getInstance(activity);

        // Each call control rejects with 404 when SipManager holds no current call.
        if(sipManager.getCurrentCall() == null){
            promise.reject("404", "没有正在进行中的通话");
        }else {
            try {
                CallOpParam prm = new CallOpParam();
                // Answers with SIP 200 OK.
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
                sipManager.answer(prm);
                promise.resolve("{}");
            }catch (Exception e){
                e.printStackTrace();
                promise.reject("500", e.getMessage());
            }

        }
    }
    /**
     * 挂断电话
     * @param promise
     */
    @ReactMethod
    public void hangupCall(Promise promise){
        Activity activity = getCurrentActivity();
        SipManager sipManager = SipManager.getInstance(activity);

        if(sipManager.getCurrentCall() == null){
            promise.reject("404", "没有正在进行中的通话");
        }else {
            try {
                CallOpParam prm = new CallOpParam();
                // The hang-up carries the SIP status 603 Decline.
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                sipManager.hangup(prm);
                promise.resolve("{}");
            }catch (Exception e){
                e.printStackTrace();
                promise.reject("500", e.getMessage());
            }

        }
    }

    /**
     * 设置麦克风静音
     * @param isMute，true:静音,false:不静音
     * @param promise
     */
    @ReactMethod
    public void setMute(Boolean isMute, Promise promise){

        Activity activity = getCurrentActivity();
        SipManager sipManager = SipManager.getInstance(activity);

        if(sipManager.getCurrentCall() == null){
            promise.reject("404", "没有正在进行中的通话");
        }else {
            try {

                sipManager.setMute(isMute);
                promise.resolve("{}");
            }catch (Exception e){
                e.printStackTrace();
                promise.reject("500", e.getMessage());
            }

        }
    }


    /**
     * 设置扬声器
     * @param isSpeakerOn，true:开启,false:关闭
     * @param promise
     */
    @ReactMethod
    public void setSpeark(Boolean isSpeakerOn, Promise promise){

        Activity activity = getCurrentActivity();
        SipManager sipManager = SipManager.getInstance(activity);
        if(sipManager.getCurrentCall() == null){
            promise.reject("404", "没有正在进行中的通话");
        }else {
            try {

                sipManager.setSpeark(isSpeakerOn);
                promise.resolve("{}");
            }catch (Exception e){
                e.printStackTrace();
                promise.reject("500", e.getMessage());
            }

        }
    }

    /**
     * 检测权限
     */
    @ReactMethod
    public void checkPermission(Promise promise){
        // The callback settles the promise: it resolves true when granted is true, and otherwise
        // rejects with the code "false" and the message 缺少权限.
        PermissionUtils.Companion.getInstance().checkPermissions(reactContext, SipManager.PERMISSIONS_REQUIRED, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean granted) {

                if(granted) {
                    promise.resolve(granted);
                }else {
                    promise.reject(granted+"","缺少权限");
                }
                // Function1 needs a Unit return, and null is accepted from Java.
                return null;
            } });

    }




    /**
     * Runs on the main thread for each OnRegStateParam posted to EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sipRegister(OnRegStateParam prm){
        Promise promise = promiseHashMap.get("register");

        try {

            long expiration = prm.getExpiration();
            int code = prm.getCode();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("reason", "");
            jsonObject.put("expiration", expiration);


            if(promise!=null){

                // Any 2xx code counts as success. For example, 200 / 100 is 2 and resolves, while
                // 401 / 100 is 4 and rejects with "401" as the code and the JSON as the message.
                if(code/100 == 2) {  promise.resolve(jsonObject.toString());}
                else promise.reject(code+"", jsonObject.toString());

                // After the entry is removed, later state events such as re-registrations go to JS
                // as sipRegister.
                promiseHashMap.remove("register");
            }else {
                //JS端接收对应的事件
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("sipRegister",jsonObject.toString());
            }

        }catch (Exception e){
            e.printStackTrace();
            // When no promise is pending, a failure is only logged.
            if(promise!=null) {
                promise.reject("500", e.getMessage());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callState(CallInfo  callInfo){
        try {
            // The call info is wrapped in CallInfoEntity before fastjson serializes it; any
            // failure is swallowed and no event is sent.
            CallInfoEntity entity = new CallInfoEntity(callInfo);

            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("sipCallState", JSON.toJSONString(entity));

        }catch (Exception e){

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callServerState(DialMsgBean  dialMsg){
        try {

            // Dial messages are emitted as sipCallServerState, and failures are dropped without
            // notice.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("sipCallServerState", JSON.toJSONString(dialMsg));

        }catch (Exception e){

        }

    }
}
