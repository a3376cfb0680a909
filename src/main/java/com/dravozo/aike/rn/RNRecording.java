/*
 * Exposes call-recording upload and recording-path operations to React Native as the RNRecording
 * module. Each upload method finds or builds a SalesDynamicsModel, posts a TellCallUpdateEvent
 * with the status text 录音上传中 so listeners can show the upload as running, and then hands the model
 * to AudioProcessQueue. In every upload path the event is posted before the model is queued. The
 * manual path also checks the file's playable duration and its modification time against the
 * stored call before it saves the path. The remaining methods read or set the recording search
 * path through AppConfig, and check or request all-files storage access.
 */
package com.dravozo.aike.rn;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.dravozo.aike.constant.AppConfig;
import com.dravozo.aike.entity.AppDialRecordItem;
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent;
import com.dravozo.aike.recording.sql.SalesDynamicsManager;
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel;
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue;
import com.dravozo.aike.utils.GsonUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RNRecording extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    public RNRecording(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JS reaches this module under this name through NativeModules.
        return "RNRecording";
    }

    /**
     * 重新上传录音
     * @param itemID
     * @param promise
     */
    @ReactMethod
    public void uploadRecording(String itemID, Promise promise){
        // A null or empty id is rejected with an empty message; a non-numeric id makes
        // Long.parseLong throw, and the catch rejects it.
        if(TextUtils.isEmpty(itemID)){
            promise.reject("");
        }else {
            try{
                // Only the first row matched by the id is uploaded.
                List<SalesDynamicsModel> models = SalesDynamicsManager.Companion.getInstance().getDataWithItem(Long.parseLong(itemID));
                if(models==null || models.isEmpty()) {
                    promise.reject("");
                }else {

                    SalesDynamicsModel model = models.get(0);

                    if(model!=null){
                        // The third argument here is false, where the dial-log path passes the
                        // model's re-call flag. The promise resolves as soon as the model is
                        // queued, not when the upload finishes.
                        EventBus.getDefault().post(new TellCallUpdateEvent(model.getCallId(), false, true, model.getDuration(),"录音上传中", false, GsonUtil.Companion.getInstance().gsonString(model)));

                        AudioProcessQueue.Companion.getInstance().addUpLoadModel(model);
                        promise.resolve("");
                    }else{
                        promise.reject("");
                    }
                }
            }catch (Exception e){
                promise.reject("");
                e.printStackTrace();
            }

        }

    }
    /**
     * 重新上传录音
     * @param dialLogJson 通话记录json字符串
     * @param promise
     */
    @ReactMethod
    public void uploadRecordingByDialLog(String dialLogJson, Promise promise){
        if(TextUtils.isEmpty(dialLogJson)){
            promise.reject("");
        }else {
            AppDialRecordItem item = null;
            try{
                // A parse exception is swallowed and leaves item null, so the request is rejected
                // just below.
                item = GsonUtil.Companion.getInstance().gsonToBean(dialLogJson, AppDialRecordItem.class);
            }catch (Exception e){

            }
            if(item == null) {
                promise.reject("");
            }else {

                // The model is built from the record JS sent, not looked up by id in the local
                // store.
                SalesDynamicsModel model = item.toSalesDynamicsModel();
                boolean isReCall = false;
                if(model.isReCall()){
                    isReCall = true;
                }
                EventBus.getDefault().post(new TellCallUpdateEvent(model.getCallId(), isReCall, true, model.getDuration(),"录音上传中", false, GsonUtil.Companion.getInstance().gsonString(model)));

                AudioProcessQueue.Companion.getInstance().addUpLoadModel(model);
                promise.resolve("");
            }

        }

    }

    /**
     * 获取当前正在上传的音频列表
     * @param promise
     */
    @ReactMethod
    public void getRecording(Promise promise) {
        List<SalesDynamicsModel> models = SalesDynamicsManager.Companion.getInstance().getDataList();
        // An empty or null list is rejected instead of resolving "[]"; "[]" is resolved only when
        // serialization throws.
        if(models==null || models.isEmpty())  promise.reject("");
        else {
            try {
                promise.resolve(GsonUtil.Companion.getInstance().gsonString(models));
            }catch (Exception e){

                promise.resolve("[]");
            }
        }
        return;
    }


    /**
     * 设置通话录音路径
     * @param path 路径
     * @param promise
     */
    @ReactMethod
    public void setRecordPathManual(String path, Promise promise) {

        try {
            // The promise resolves with whatever the getter reports after the setter has run, not
            // with the raw argument.
            AppConfig.Companion.setFindRecordPathManual(path);
            promise.resolve(AppConfig.Companion.getFindRecordPath());
        }catch (Exception e){
            promise.reject("500", e.getMessage());
        }
    }
    /**
     * 获取通话录音路径
     * @param promise
     */
    @ReactMethod
    public void getRecordPathManual(Promise promise) {
        try {
            promise.resolve(AppConfig.Companion.getFindRecordPath());
        }catch (Exception e){
            promise.reject("500", e.getMessage());
        }
    }

    /**
     * Returns the length MediaPlayer reports after a synchronous prepare, in milliseconds (-1 when
     * unknown). The player is released on both paths, and a failed load rethrows the original
     * exception to the caller.
     */
    public int getRecordDuration(String filePath)  throws Exception{
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.release();
            throw e;
        }
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }


    /**
     * 手动上传通话录音
     * @param map 文件信息
     * @param promise
     */
    @ReactMethod
    public void recordManualUpload(ReadableMap map, Promise promise) {
        // Any exception in this method, including one from reading the map, is rejected with code
        // 500 and the exception message.
        try {

            String filePath = map.getString("filePath");

            String callId = map.getString("callId");
            SalesDynamicsModel model = null;
            if(! TextUtils.isEmpty(callId)) {
                List<SalesDynamicsModel> salesDynamicsModels = SalesDynamicsManager.Companion.getInstance().getDataWithCallId(callId);

                if(!salesDynamicsModels.isEmpty()) {
                  model = salesDynamicsModels.get(0);
                }
            }
            // 404 covers both an empty callId and a callId with no stored row.
            if(model ==null){//判断通话记录是否存在
                promise.reject("404","没有找到合适的流水缓存");
                return;
            }

            // This opens the file, so an unreadable or non-audio file throws and ends in the 500
            // branch; a length of zero or less gives 405.
            int duration = getRecordDuration(filePath);//通话时长
            if(duration <=0){
                promise.reject("405","通话录音时长为0");
                return;
            }

            File file = new File(filePath);

            //判断录音文件是否合理
            Long createTime = 0L;
            Long endTime = 0L;
            if(model.getCreateTime()!=null) createTime = model.getCreateTime();
            if(model.getEndTime()!=null) endTime = model.getEndTime();
            long lastModified = file.lastModified();
            // A file is accepted only if it was last modified between the call's create time and
            // 5000 ms after its end time, with a null time counting as 0. For example, create
            // 1,000,000 and end 1,060,000 accept lastModified values from 1,000,000 to 1,065,000.
            if(lastModified<createTime || lastModified>endTime+5000){
                promise.reject("406","通话录音文件不匹配");
                return;
            }


            model.setRecordFilePath(filePath);
            // The path is saved before the upload is queued, so the stored row and the queued
            // upload refer to the same file.
            SalesDynamicsManager.Companion.getInstance().upDataModel(model);//提交路径

            EventBus.getDefault().post(new TellCallUpdateEvent(model.getCallId(), model.isReCall(), true, model.getDuration(),"录音上传中", false, GsonUtil.Companion.getInstance().gsonString(model)));

            AudioProcessQueue.Companion.getInstance().addUpLoadModel(model);

            // On success the promise resolves with the current search path, not the uploaded
            // file's path.
            promise.resolve(AppConfig.Companion.getFindRecordPath());
        }catch (Exception e){
            promise.reject("500", e.getMessage());
        }
    }


    /**
     * 获取音频文件信息
     * @param filePath 文件路径
     * @param promise
     */
    @ReactMethod
    public void recordMatchInfo(String filePath, Promise promise) {
        try {
            int duration = getRecordDuration(filePath);
            // Resolves with a bare number of milliseconds, which can be -1 if MediaPlayer cannot
            // tell the length.
            promise.resolve(duration);
        }catch (Exception e){
            promise.reject("500", e.getMessage());
        }
    }


    /**
     * 是否拥有文件管理权限
     * @param promise
     */
    @ReactMethod
    public void isExternalStorageManager(Promise promise) {
        // All-files access exists only from Android 11 (API 30); older versions resolve true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            promise.resolve(Environment.isExternalStorageManager());
        } else {
            promise.resolve(true);
        }
    }
    // 权限申请
    @ReactMethod
    public void reqExternalStorageManager(Promise promise){
        try {
            Uri uri = Uri.parse("package:com.dravozo.aike");
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
            // NEW_TASK is needed because the activity is started from the React application
            // context, not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(intent);
            // Resolves once the settings screen is launched, before the user decides; JS must call
            // isExternalStorageManager again to learn the result.
            promise.resolve("");
        }catch (Exception e){
            promise.reject("500", e.getMessage());
        }
    }


}
