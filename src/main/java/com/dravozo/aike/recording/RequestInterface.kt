/*
 * Connects the call-recording module to the app's network clients, config and local sales-dynamics
 * store by implementing IInterface. The main retry path has two steps, both blocking: a recording
 * row is uploaded to QiNiu, then the CRM dial log is updated with the resulting audio id and talk
 * time. The local SalesDynamicsModel row is deleted only when a step counts as finished, so failed
 * rows stay for a later pass. Both upload paths and updateQiNiuToken share one QiNiu token cached
 * in SharedPrefsUtils under "cache_key_upload_token". The remaining calls are fire-and-forget
 * RxJava requests to the CRM, the "XiaoHao" client and the DX client, whose results only reach
 * callbacks, EventBus or the logs.
 */
package com.dravozo.aike.recording

import android.text.TextUtils
import com.dravozo.aike.AKApplication
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.NewQiNiuResponse
import com.dravozo.aike.entity.QiNiuErrorResponse
import com.dravozo.aike.entity.RequestUpDataDialLog
import com.dravozo.aike.entity.RequestUpdateDTO
import com.dravozo.aike.lxytool.empty
import com.dravozo.aike.network.BaseDXSubscriber
import com.dravozo.aike.network.BaseSubscriber
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.entities.databean.FayeData
import com.dravozo.aike.recording.entities.databean.ResponseUserInfo
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.network.interfacerequest.IInterface
import com.dravozo.aike.recording.network.interfacerequest.request.RequestCreateDialog
import com.dravozo.aike.recording.network.interfacerequest.response.RecordConnectedNoRecording
import com.dravozo.aike.recording.network.interfacerequest.response.ResponseCreateDialLog
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.utils.SharedPrefsUtils
import com.dravozo.aike.utils.GsonUtil
import com.dravozo.aike.utils.UploadUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.widget.FloatWindowManager
import com.dravozo.aike.widget.HangUpWriteFollowUpManager
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.utils.Log
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus

/**
 * Holds no fields; every method reaches the network, prefs and database through singletons, so
 * separate instances behave the same.
 */
class RequestInterface : IInterface {

    /**
     * 更新通话状态
     */
    override fun updateIsConnected(
        model: SalesDynamicsModel,
        audioId: Int,
        audioTime: Int,
        audioExists: Boolean
    ) {
        // The Boolean success result of _updateIsConnected is dropped here, so callers cannot tell
        // whether the CRM accepted the update.
        _updateIsConnected(model, audioId, audioTime, audioExists)
    }

    override fun upLoadToIk(
        model: SalesDynamicsModel,
        audioId: Int,
        audioTime: Int,
        audioExists: Boolean
    ): Boolean {
        // Returns true only when the CRM dial-log update gave a non-null body with code 0 and
        // non-null data.
        return _upLoadToIk(model, audioId, audioTime, audioExists)
    }

    override fun getRecordPath(): String {
        return AppConfig.getFindRecordPath()
    }

    override fun upLoadToQiNiu(model: SalesDynamicsModel): Boolean {
        // Outgoing calls use the model-based upload, which tracks a numeric audio id on the row.
        // All other dial types use the file-name upload, whose string status is handled below.
        if (model.dialType == "outgoing") {
            return _upLoadToQiNiu(model)
        } else {
            // The file-name upload takes a non-null itemId, so a row without one is reported as
            // handled without any upload and without deleting it.
            if (model.itemId == null) return true

        //上传至七牛，返回录音文件名或上传状态
            val audioId = _upLoadToQiNiu(
                model.recordFilePath,
                model.itemId,
                model.callId,
                model.duration
            )
            // On a recall the row is deleted whatever the status. Before that, "-1" or "exist" is
            // reported to DX as a callId with no matching recording, and a file name is sent to DX
            // as the audio file. "error" or an empty status sends nothing.
            if (model.isReCall) {
                if (!TextUtils.isEmpty(audioId)) {
                    if (audioId == "-1" || audioId == "exist") {
                        _recordingEvent(mutableListOf(model.callId))
                    } else if (audioId != "error") {
                        _uploadDXAudioFile(model.callId, audioId)
                    }
                }
                SalesDynamicsManager.getInstance().deleteDateByDate(model)
                return true
        }
        // Outside a recall, "-1", "exist" and a file name delete the local row and return true.
        // "error" and the empty string left by a token or upload failure keep the row for a later
        // retry.
        if (audioId == "-1") {
            SalesDynamicsManager.getInstance().deleteDateByDate(model)
            return true
        } else if (audioId == "exist") {
            SalesDynamicsManager.getInstance().deleteDateByDate(model)
            return true
        } else if (audioId != "error" && audioId != "") {
            SalesDynamicsManager.getInstance().deleteDateByDate(model)
            return true
            }
            return false
        }
    }

    override fun isForeground(): Boolean {
        // Returns the inverse of the application's appBackstage flag.
        return !AKApplication.getInstance().appBackstage
    }

    override fun getUserInfo(): ResponseUserInfo? {
        return AppConfig.getUserInfo()
    }

    override fun listCallRecordConnectedNoRecording(onSuccess: (List<RecordConnectedNoRecording>) -> Unit) {
        _listCallRecordConnectedNoRecording(onSuccess)
    }

    override fun dialHangUpNotify() {
        // Fire-and-forget: no Disposable is kept, and the response body and any error are only
        // logged.
        NetWorkUtil.getInstance().initRetrofitCrm()
            .dialHangUp()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    Logger.d("自动拨号挂断通知PC端")
                }

                override fun onNext(t: ResponseBody) {
                    Logger.d("自动拨号挂断通知PC端 onNext：" + t.string())
                }

                override fun onError(e: Throwable) {
                    Logger.d("自动拨号挂断通知PC端 onError：" + e.message)
                }
            })
    }

    override fun isMidPhone(
        phoneNumber: String,
        onSuccess: (Boolean) -> Unit,
        onCreateDialLog: (SalesDynamicsModel) -> Unit
    ) {
        // The start time is set 2000 ms before now and handed to showFloatBox. For example, a
        // clock reading of 1,000,000 ms gives a start of 998,000 ms.
        val start = System.currentTimeMillis() - 2000
        NetWorkUtil.getInstance().initRetrofitXiaoHao()
            .isMidPhone(phoneNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<Boolean>() {
                override fun onSuccess(code: Int, response: Boolean?) {
                    // A null response is treated as false, and the caller's callback runs before
                    // the float box logic.
                    onSuccess.invoke(response ?: false)
                    HandlePostLog.postLogSalesDynamics(HandleLogEntity.EVENT_CALL_STATUS,
                                "callIdentification",
                                "phoneNumber：" + phoneNumber + ",response：" + response)
                    // Both false and null open the float box, which receives onCreateDialLog. Only
                    // an explicit true skips it.
                    if (response != true) {
                        LogUtil.d("phoneNumber：" + phoneNumber + ", 不是电信回拨")
                        FloatWindowManager.getInstance()
                            .showFloatBox(phoneNumber, onCreateDialLog, start)
                    }
                }

                // On error neither onSuccess nor the float box runs; the failure is only logged.
                override fun onError(code: Int, message: String) {
                    Logger.d("callIdentification-code:" + code + ",message:" + message + ","+phoneNumber)
                }

                override fun onStart(d: Disposable) {}

                override fun onFinish() {}
            })
    }

    /**
     * 创建通话记录
     */
    override fun createDialLogs(
        request: SalesDynamicsModel,
        relNumber: String,
        listener: (String, Int, String) -> Unit,
        onSuccess: (ResponseCreateDialLog) -> Unit
    ) {
        // The tenth argument depends on number length: an 11-character number gets "手机" and an
        // 8-character one gets "电话".
        val dialLog = RequestCreateDialog.DialLog(
            request.ext,
            request.callId,
            request.callerType,
            request.callerId,
            request.name,
            request.nameType,
            relNumber,
            request.dialType,
            if (request.phoneNumber.length > 10) "手机" else "电话",
            request.callMode
        )
        val requestCreateDialog =
            RequestCreateDialog(dialLog)
        NetWorkUtil.getInstance().initRetrofitCrm()
            .createDialLogs(requestCreateDialog)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<ResponseCreateDialLog>() {
                // The listener gets the fixed code 200 before onSuccess receives the parsed
                // response.
                override fun onSuccess(code: Int, response: ResponseCreateDialLog) {
                    LogUtil.d("开始回调H5," + request.callId)
                    listener.invoke(
                        "CreateModel",
                        200,
                        "销售动态创建成功"
                    )
                    onSuccess.invoke(response)
                }

                // On failure the listener gets the server's code and message, onSuccess is never
                // called, and the error is posted to the sales-dynamics log.
                override fun onError(code: Int, message: String) {
                    val eInfo = "销售动态创建失败：code = $code, message = $message"
                    LogUtil.d("开始回调H5," + request.callId)
                    listener.invoke(
                        "CreateModel",
                        code,
                        eInfo
                    )
                    HandlePostLog.postLogSalesDynamics(
                        HandleLogEntity.EVENT_CREATE_SALES_DYNAMICS,
                        request.callId,
                        eInfo
                    )
                }

                override fun onStart(d: Disposable) {

                }

                override fun onFinish() {
                }
            })
    }

    /**
     * 上传七牛云(电信回拨)
     */
    private fun _upLoadToQiNiu(
        recordFilePath: String,
        itemId: Long,
        callId: String,
        duration: Int
    ): String {
        /**进行七牛上传*/
        var msg = ""
        // The returned status is one of these: the uploaded file_url on success; "exist" when the
        // error field carries errCode 614; "error" for any other error-field body; "-1" when isOK
        // is false with errCode 614; or "" when the token, the upload result or the parsing fails.
        var audioId = ""
        var token: String? = ""
        val record = File(recordFilePath)
        val sharedPrefsUtils =
            SharedPrefsUtils(AKApplication.getInstance())
        // Reads the token shared with the model-based upload. An empty value triggers a blocking
        // fetch through updateQiNiuToken.
        token = sharedPrefsUtils.getString("cache_key_upload_token")
        msg = "上传录音到七牛(电信回拨)，" + recordFilePath + "，"
        try {
            if (empty(token)) {
                //不存在
                token = updateQiNiuToken()
            } else {
                //存在
                Logger.d("获取缓存token")
                msg += "获取缓存七牛token"
            }
            if (!empty(token)) {
                val upToQiNiuRs =
                    UploadUtils.getInstance().uploadFile2QiNiuSync(record, token!!, "audio", "DialLog", itemId)
                if (upToQiNiuRs != null) {
                    if (!TextUtils.isEmpty(upToQiNiuRs.error)) {
                        //返回值错误
                        HandlePostLog.postLogError(
                            HandleLogEntity.EVENT_UPDATE_TO_QINIU, callId,
                            upToQiNiuRs.error
                        )
                        // Listeners hear of the failure before the error body is parsed, so they
                        // are notified even if parsing throws.
                        EventBus.getDefault().post(
                            TellCallUpdateEvent(
                                callId,
                                true,
                                true,
                                duration,
                                "录音上传失败",
                                false,
                                ""
                            )
                        )
                        val errorResponse: QiNiuErrorResponse = GsonUtil.getInstance().gsonToBean(
                            upToQiNiuRs.error.toString(),
                            QiNiuErrorResponse::class.java
                        )
                        // errCode 614 becomes "exist", which upLoadToQiNiu treats as done and
                        // deletes the row. If gsonToBean throws here, the catch returns "" and the
                        // row is kept.
                        if (errorResponse.errCode == 614) {
                            audioId = "exist"
                        } else {
                            audioId = "error"
                        }
                        return audioId
                    } else {
                        //正常返回
                        val response =
                            GsonUtil.getInstance().gsonString(upToQiNiuRs.response)
                        HandlePostLog.postLogSalesDynamics(
                            HandleLogEntity.EVENT_RE_UPDATE_TO_QINIU, "DX RS",
                            "response--:$response"
                        )
                        if (upToQiNiuRs.isOK) {
                            //进行解析
                            val bean: NewQiNiuResponse = GsonUtil.getInstance().gsonToBean(
                                response,
                                NewQiNiuResponse::class.java
                            )
                            // audioId is set before duration is converted. If toInt then throws,
                            // the catch still returns the file name, and the row is deleted as
                            // uploaded.
                            audioId = bean.nameValuePairs.file_url
                            val talkTime = bean.nameValuePairs.duration.toInt()
                            Logger.e("upToQiNiuRs.response $bean")
                            msg += "语音上传成功，录音name：" + audioId + "，录音时长[bean.duration]：" + bean.nameValuePairs.duration +
                                    "，录音时长[audioTime]：" + talkTime
                        } else {
                            //上传失败
                            val errorResponse: QiNiuErrorResponse = GsonUtil.getInstance()
                                .gsonToBean(
                                    upToQiNiuRs.error.toString(),
                                    QiNiuErrorResponse::class.java
                                )
                            // With isOK false, errCode 614 gives "-1". Any other code leaves
                            // audioId as "", which keeps the row.
                            if (errorResponse.errCode == 614) {
                                //文件已存在
                                msg += "录音已存在，语音上传失败，upToQiNiuRs.error $errorResponse"
                                audioId = "-1"
                            } else {
                                msg += "语音上传失败：upToQiNiuRs.isOk == false，$upToQiNiuRs"
                            }
                        }
                        return audioId
                    }
                } else {
                    msg += "语音上传失败：upToQiNiuRs 为空"
                    return audioId
                }
            } else {
                msg += "获取七牛token失败: token为null"
                return audioId
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The catch replaces msg instead of appending to it, so the token and upload details
            // gathered earlier are not logged.
            msg = "上传录音文件到七牛失败：" + e.localizedMessage
            return audioId
        } finally {
            // The finally block runs after every return above, so exactly one log entry is posted
            // per call.
            Logger.d(msg)
            HandlePostLog.postLogSalesDynamics(HandleLogEntity.EVENT_UPDATE_TO_QINIU, "upLoadToQiNiu", msg)
        }
    }

    /**
     * 上传七牛云
     */
    private fun _upLoadToQiNiu(model: SalesDynamicsModel): Boolean {
        // flag becomes false on any failure. A non-zero model.audioId means an earlier pass
        // already uploaded the file, so only the CRM update is repeated.
        var flag = true
        /**先判断是否已经七牛了！或者是否上传过了*/
        if (model.audioId == 0) {
            /**进行七牛上传*/
            val callId: String = model.callId
            val record = File(model.recordFilePath)
            val sharedPrefsUtils =
                SharedPrefsUtils(AKApplication.getInstance())
            var token: String? = sharedPrefsUtils.getString("cache_key_upload_token")
            var msg = "[重传] 上传录音到七牛，" + model.phoneNumber + "，"
            var audioId = 0
            var audioTime = 0
            var audioExists = false
            try {
                if (empty(token)) {
                    //不存在
                    token = updateQiNiuToken()
                } else {
                    //存在
                    Logger.d("[重传] 获取缓存token")
                    msg += "获取缓存七牛token";
                }
                if (!empty(token)) {
                    val upToQiNiuRs =
                        UploadUtils.getInstance().uploadFile2QiNiuSync(record, token!!, "audio", "DialLog", model.itemId)
                    if (upToQiNiuRs != null) {
                        if (!TextUtils.isEmpty(upToQiNiuRs.error)) {
                            //返回值错误
                            HandlePostLog.postLogError(
                                HandleLogEntity.EVENT_UPDATE_TO_QINIU, model.callId,
                                upToQiNiuRs.error
                            )
                            // Unlike the file-name path, this event carries false as its second
                            // argument and the serialized model instead of an empty string.
                            EventBus.getDefault().post(
                                TellCallUpdateEvent(
                                    model.callId,
                                    false,
                                    true,
                                    model.duration,
                                    "录音上传失败",
                                    false,
                                    GsonUtil.getInstance().gsonString(model)
                                )
                            )
                            val errorResponse: QiNiuErrorResponse = GsonUtil.getInstance()
                                .gsonToBean(
                                    upToQiNiuRs.error.toString(),
                                    QiNiuErrorResponse::class.java
                                )
                            // errCode 614 deletes the local row, yet the method still returns
                            // false. The early return skips both the CRM update and the closing
                            // event at the end, while the finally log still runs.
                            if (errorResponse.errCode == 614) {
                                //录音已存在，删除本地记录
                                SalesDynamicsManager.getInstance().deleteDateByDate(model)
                            }
                            return false
                        } else {
                            //正常返回
                            val response =
                                GsonUtil.getInstance().gsonString(upToQiNiuRs.response)
                            HandlePostLog.postLogSalesDynamics(
                                HandleLogEntity.EVENT_RE_UPDATE_TO_QINIU, callId,
                                "response--:$response"
                            )
                            if (upToQiNiuRs.isOK()) {
                                //进行解析
                                val bean: NewQiNiuResponse = GsonUtil.getInstance().gsonToBean(
                                    response,
                                    NewQiNiuResponse::class.java
                                )
                                Logger.e("upToQiNiuRs.response $bean")
                                audioExists = false
                                audioId = bean.nameValuePairs.id
                                audioTime = bean.nameValuePairs.duration.toInt()
                                msg += "语音上传成功，录音id：" + bean + "，录音时长[bean.duration]：" + bean.nameValuePairs.duration +
                                        "，录音时长[audioTime]：" + audioTime
                                // The id and duration are stored on the row before the CRM update.
                                // If that update fails, the next pass takes the branch for a
                                // non-zero audioId and does not upload again.
                                model.audioId = audioId
                                model.audioTime = audioTime
                                SalesDynamicsManager.getInstance().upDataModel(model)
                            } else { //上传失败
                                val errorResponse: QiNiuErrorResponse = GsonUtil.getInstance()
                                    .gsonToBean(
                                        upToQiNiuRs.error.toString(),
                                        QiNiuErrorResponse::class.java
                                    )
                                // When the file already exists, itemId stands in as the audio id;
                                // for example, itemId 5021 gives audioId 5021 with audioExists
                                // true. The flow then continues to the CRM update.
                                if (errorResponse.errCode == 614) {
                                    //录音已存在，使用itemId作为录音id
                                    audioExists = true;
                                    audioId = model.itemId.toInt()
                                    msg += "录音已存在，语音上传失败，upToQiNiuRs.error $errorResponse"
                                } else {
                                    audioExists = false
                                    msg += "语音上传失败：upToQiNiuRs.isOk == false，$upToQiNiuRs"
                                    audioId = 0
                                    flag = false
                                }
                            }
                        }
                    } else {
                        msg += "语音上传失败：upToQiNiuRs 为空"
                        audioId = 0
                        flag = false
                    }
                } else {
                    msg += "获取七牛token失败: token为null"
                    audioId = 0
                    flag = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                msg = "上传录音文件到七牛失败：" + e.message
            } finally {
                Logger.d(msg)
                HandlePostLog.postLogSalesDynamics(
                    HandleLogEntity.EVENT_RE_UPDATE_TO_QINIU,
                    callId,
                    msg
                )
            }
            //流程
            if (audioId == 0 && !audioExists) {
                flag = false
                HandlePostLog.postLogSalesDynamics(
                    HandleLogEntity.EVENT_UPDATE_TO_QINIU, callId,
                    "[重传]语音上传失败，audioId：" + audioId + " exists:" + audioExists
                )
            } else {
                HandlePostLog.postLogSalesDynamics(
                    HandleLogEntity.EVENT_UPDATE_TO_QINIU, callId,
                    "[重传]录音上传七牛成功，即将更新通话流水,itemId:" + model.itemId
                )
                // The row is deleted only when the CRM accepts the update, so a failed update
                // leaves the stored audioId for the next retry.
                if (upLoadToIk(model, audioId, audioTime, audioExists)) {
                    //成功删除上传信息
                    SalesDynamicsManager.getInstance().deleteDateByDate(model)
                } else {
                    flag = false
                }
            }
        } else {
            HandlePostLog.postLogSalesDynamics(
                HandleLogEntity.EVENT_UPDATE_TO_QINIU, model.callId,
                "[重传]录音已经上传七牛成功过，直接更新通话流水,itemId:" + model.itemId
            )
            // audioExists is passed as true, which _upLoadToIk only writes into its log message.
            if (upLoadToIk(model, model.audioId, model.audioTime, true)) {
                //成功删除上传信息
                SalesDynamicsManager.getInstance().deleteDateByDate(model)
                HandlePostLog.postLogSalesDynamics(
                    HandleLogEntity.EVENT_UPDATE_TO_QINIU, model.callId,
                    "[重传]直接更新通话流水成功，,itemId:" + model.itemId
                )
            } else {
                flag = false
            }
        }
        // This event is posted on both branches whatever flag holds. After a successful CRM
        // update, _upLoadToIk has already posted an identical event, so listeners receive it
        // twice.
        EventBus.getDefault().post(
            TellCallUpdateEvent(
                model.callId,
                false,
                true,
                model.duration,
                "",
                true,
                GsonUtil.getInstance().gsonString(model)
            )
        )
        return flag
    }

    /**
     * 更新七牛云的token
     */
    private fun updateQiNiuToken(): String {
        // Returns "" when the request throws or the body or its data is null. Retrofit gives a
        // null body for non-2xx responses.
        var token = ""
        try {
            Logger.d("[重传] 未获取缓存token")
            val uploadQiNiuTokenResponseResult =
                NetWorkUtil.getInstance().initRetrofitCrm().getUploadQiNiuTokenSync("audio2mp3")
                    .execute().body()
            if (uploadQiNiuTokenResponseResult?.data != null) {
                token = uploadQiNiuTokenResponseResult.data!!.uptoken
                val sharedPrefsUtils =
                    SharedPrefsUtils(AKApplication.getInstance())
                // The cache expiry is set 600 s before the server's effective_time runs out. For
                // example, effective_time 3600 gives now + (3600 − 600) × 1000 = now + 3,000,000
                // ms.
                sharedPrefsUtils.put(
                    "cache_key_upload_token",
                    token,
                    System.currentTimeMillis() + (uploadQiNiuTokenResponseResult.data!!.effective_time - 600) * 1000
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return token
    }

    /**
     * 更新IK信息
     */
    private fun _upLoadToIk(
        model: SalesDynamicsModel,
        audioId: Int,
        audioTime: Int,
        audioExists: Boolean
    ): Boolean {
        var flag = true
        val callId: String = model.callId
        var msg = ""

        msg = "[重传] 更新通话记录，" + model.phoneNumber + "，audioExists：" + audioExists +
                "，audioId：" + audioId + "，通话时长[model.duration]：" + model.duration +
                "，通话时长[audioTime]：" + audioTime + "，"

        try {
            // The duration from the upload wins when it is positive. For example, audioTime 0 with
            // model.duration 42 sends "42" and "true", while both at 0 send "0" and "false".
            val talkTime =
                if (audioTime > 0) audioTime else model.duration //本次通话时长
            val talkTimeStr = talkTime.toString()
            val connected = if (talkTime > 0) "true" else "false" //本次是否为有效通话

            msg += "通话时长[talkTime]：" + talkTime + "，通话时长[talkTimeStr]：" + talkTimeStr + "，"

            val dialLog = RequestUpDataDialLog.DialLog(talkTimeStr, connected, model.callId)
            // The audio id is sent as a one-element string array; for example, 5021 becomes
            // ["5021"], and a failed id of 0 would be sent as ["0"].
            val callid_list: Array<String> = arrayOf(audioId.toString() + "")

            val requestUpDataDialLog = RequestUpDataDialLog(dialLog,callid_list)

            // The call blocks, and model.itemId selects the dial log on the server.
            val response =
                NetWorkUtil.getInstance().initRetrofitCrm()
                    .upDataDialLogsSync(model.itemId, requestUpDataDialLog)
                    .execute().body()
            if (response == null) {
                flag = false
                msg += "销售动态更新失败: 接口返回值是空"
            } else {
                // Success needs all three: a non-null body, code exactly 0, and non-null data. A
                // null code counts as failure.
                if (response.code == null || response.code != 0) {
                    flag = false
                    msg += "销售动态更新失败: 接口返回值Code不是0"
                } else {
                    if (response.data != null) {
                        msg += "销售动态更新成功，动态：" + response.data
                    } else {
                        flag = false
                        msg += "销售动态更新失败: 接口返回值结果解析为null"
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            msg += "销售动态更新失败：" + e.message
            flag = false
            // Only an exception whose message is exactly this text deletes the row. Any other
            // exception keeps it for retry.
            if ("model.itemId must not be null" == e.message) {
                //删除
                msg += ", 已删除"
                SalesDynamicsManager.getInstance().deleteDateByDate(model)
            }
        } finally {
            Logger.d(msg)
            HandlePostLog.postLogSalesDynamics(
                HandleLogEntity.EVENT_RE_UPDATE_SALES_DYNAMICS,
                callId,
                msg
            )
        }
        // The success event is posted only after the CRM accepted the update; on failure nothing
        // is posted here.
        if(flag){
            EventBus.getDefault().post(
                TellCallUpdateEvent(
                    model.callId,
                    false,
                    true,
                    model.duration,
                    "",
                    true,
                    GsonUtil.getInstance().gsonString(model)
                )
            )
        }
        return flag
    }

    /**
     * 更新销售动态的接通状态
     */
    private fun _updateIsConnected(
        model: SalesDynamicsModel,
        audioId: Int,
        audioTime: Int,
        audioExists: Boolean
    ): Boolean {
        var flag = true
        val callId: String = model.callId
        var msg = ""

        msg = "[重传] 更新通话记录，" + model.phoneNumber + "，audioExists：" + audioExists +
                "，audioId：" + audioId + "，通话时长[model.duration]：" + model.duration +
                "，通话时长[audioTime]：" + audioTime + "，"

        try {
            // Unlike _upLoadToIk, the talk time here is always model.duration. connected comes
            // from phoneTalkingTime rather than from the talk time, so a row with duration 30 but
            // phoneTalkingTime 0 sends "30" with "false".
            val talkTime = model.duration.toString()
            // An empty local number is sent as null rather than as an empty string.
            val localCallNumber: String? =
                if (!TextUtils.isEmpty(model.localCallNumber)) model.localCallNumber else null
            val connected = if (model.phoneTalkingTime > 0L) "true" else "false"

            val dialLog = RequestUpDataDialLog.DialLog(talkTime, connected, model.callId, localCallNumber)
            // Unlike _upLoadToIk, this method posts no EventBus event, and its result is discarded
            // by updateIsConnected.
            val callid_list: Array<String> = arrayOf(audioId.toString())

            val requestUpDataDialLog = RequestUpDataDialLog(dialLog, callid_list)

            val response =
                NetWorkUtil.getInstance().initRetrofitCrm()
                    .upDataDialLogsSync(model.itemId, requestUpDataDialLog)
                    .execute().body()
            if (response == null) {
                flag = false
                msg += "销售动态更新失败: 接口返回值是空"
            } else {
                if (response.code == null || response.code != 0) {
                    flag = false
                    msg += "销售动态更新失败: 接口返回值Code不是0"
                } else {
                    if (response.data != null) {
                        msg += "销售动态更新成功，动态：" + response.data
                    } else {
                        flag = false
                        msg += "销售动态更新失败: 接口返回值结果解析为null"
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            msg += "销售动态更新失败：" + e.message
            flag = false
            if ("model.itemId must not be null" == e.message) {
                //删除
                msg += ", 已删除"
                SalesDynamicsManager.getInstance().deleteDateByDate(model)
            }
        } finally {
            Logger.d(msg)
            HandlePostLog.postLogSalesDynamics(
                HandleLogEntity.EVENT_RE_UPDATE_SALES_DYNAMICS,
                callId,
                msg
            )
        }
        return flag
    }

    /**
     * 获取是否挂断弹窗
     */
    override fun geCallHangUpWriteFollowUpState(): Boolean? {
        // Passes the stored hang-up follow-up setting through; the result may be null.
        return AppConfig.geCallHangUpWriteFollowUpState()
    }

    /**
     * 录音挂断后,显示悬浮弹窗
     */
    override fun callHangUpWriteFollowUp() {
        // Opening the follow-up popup is left entirely to HangUpWriteFollowUpManager.
        HangUpWriteFollowUpManager.getInstance().popupCallHangUpFollowUp()
    }

    /**
     * 拉取已接通但没有录音的通话记录
     */
    private fun _listCallRecordConnectedNoRecording(onSuccess: (List<RecordConnectedNoRecording>) -> Unit) {
        // Results are observed on an IO thread, so onSuccess runs off the main thread. Any code
        // that touches UI from the callback has to switch threads itself.
        NetWorkUtil.getInstance().initRetrofitDX()
            .listCallRecordConnectedNoRecording()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : BaseDXSubscriber<List<RecordConnectedNoRecording>>() {
                override fun onSuccess(code: Int, response: List<RecordConnectedNoRecording>) {
                    HandlePostLog.postLogSalesDynamics(
                        HandleLogEntity.EVENT_GET_DX_RECORDING,
                        "listCallRecordConnectedNoRecording",
                        response.toString()
                    )

                    onSuccess(response)

                }

                // On error the callback is never called, so the caller gets neither a list nor a
                // failure signal.
                override fun onError(code: Int, message: String) {
                    Log.e("listCallRecordConnectedNoRecording", "$code-$message")
                    HandlePostLog.postLogSalesDynamics(
                        HandleLogEntity.EVENT_GET_DX_RECORDING,
                        "listCallRecordConnectedNoRecording",
                        "$code-$message"
                    )
                }

                override fun onStart(d: Disposable) {

                }

                override fun onFinish() {
                }
            })
    }

    /**
     * Receives the file name returned by the file-name upload. The request is fire-and-forget,
     * only success is logged, and errors are silently dropped.
     */
    fun _uploadDXAudioFile(callId: String, filename: String) {
        val dto = RequestUpdateDTO(filename)
        NetWorkUtil.getInstance().initRetrofitDX()
            .uploadDXAudioFile(callId, dto)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseDXSubscriber<String>() {
                override fun onStart(d: Disposable) {

                }

                override fun onSuccess(code: Int, response: String) {
                    HandlePostLog.postLogSalesDynamics(
                        HandleLogEntity.EVENT_GET_DX_RECORDING,
                        "DX", "uploadDXAudioFile" +
                                " onSuccess"
                    )
                }

                override fun onFinish() {
                }

                override fun onError(code: Int, message: String) {
                }
            })
    }

    /**
     * 上报未匹配到录音的callId
     */
    fun _recordingEvent(callidList: List<String?>) {
        // Called by upLoadToQiNiu with a one-element list holding the recall's callId. Only
        // success is logged.
        NetWorkUtil.getInstance().initRetrofitDX()
            .noMatchRecordingEvent(callidList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseDXSubscriber<String>() {
                override fun onStart(d: Disposable) {

                }

                override fun onSuccess(code: Int, response: String) {
                    HandlePostLog.postLogSalesDynamics(
                        HandleLogEntity.EVENT_GET_DX_RECORDING,
                        "DX", "recordingEvent" +
                                " onSuccess"
                    )
                }

                override fun onFinish() {

                }

                override fun onError(code: Int, message: String) {
                }
            })
    }

    /**
     * 上报Faye呼叫状态
     */
    override fun pushFaye(
        msgData: FayeData
    ) {
        // Both the request and its callbacks run on IO threads. Success is logged locally and to
        // the sales-dynamics log, while errors are only logged locally.
        NetWorkUtil.getInstance().initRetrofitDX()
            .pushFaye(msgData)
         .subscribeOn(Schedulers.io())
         .observeOn(Schedulers.io())
         .subscribe(object : BaseDXSubscriber<String>() {
            override fun onSuccess(code: Int, response: String) {
                Logger.d("通知Faye状态成功：$msgData")
                HandlePostLog.postLogSalesDynamics(
                    HandleLogEntity.EVENT_CALL_STATUS,
                    "Faye:通知Faye状态成功",
                    msgData.toString()
                )
            }

            override fun onStart(d: Disposable) {}

            override fun onError(code: Int, message: String) {
                Logger.d("通知Faye状态onError：$message")
            }

            override fun onFinish() {

            }
        })
    }
}
