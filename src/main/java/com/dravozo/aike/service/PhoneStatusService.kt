/*
 * A bound service that registers a PhoneStateListener in onCreate, removes it in onDestroy and
 * feeds each change into onCallState. lastState filters out repeated states. The incoming fields
 * are set when the phone rings and are read and cleared at the next idle. Each new state is posted
 * as a PhoneStatusEvent, and offhook and idle are also reported over Faye. Idle runs the hang-up
 * flow, which saves the record, stores the follow-up data and schedules the upload on the
 * main-thread handler.
 */
package com.dravozo.aike.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.dravozo.aike.lxytool.callPhone
import com.dravozo.aike.recording.RecordHelper
import com.dravozo.aike.recording.callphone.callphoneprocess.CallForwardingProcess
import com.dravozo.aike.recording.entities.databean.FayeData
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.network.interfacerequest.RequestManager
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue
import com.dravozo.aike.recording.utils.FayeNotification
import com.dravozo.aike.recording.utils.ShouldFollowUp
import com.dravozo.aike.rn.event.PhoneStatusEvent
import com.dravozo.aike.widget.FloatWindowManager
import org.greenrobot.eventbus.EventBus

/**
 * 监听通话状态（RecordingActivityCallbacks 绑定）：
 * 来电时查是否电信回拨号码（否则弹浮窗并建呼入通话记录），挂断时记下结束时间、交给跟进弹窗和录音上传队列。
 */
class PhoneStatusService : Service() {

    inner class PhoneStatusServiceBinder : Binder() {
        /**
         * Clients that bind to the service reach the running instance through this getter.
         */
        val service: PhoneStatusService get() = this@PhoneStatusService
    }

    private val binder = PhoneStatusServiceBinder()
    /**
     * Bound to the main looper, so the delayed upload runs on the main thread whichever thread
     * delivered the state.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Starting at idle means the idle state reported right after registration is dropped as a
     * repeat.
     */
    private var lastState = TelephonyManager.CALL_STATE_IDLE
    private var incomingCall = false
    private var incomingNumber: String? = null

    /** 来电时由浮窗在 CRM 建好的呼入记录 */
    private var incomingModel: SalesDynamicsModel? = null

    private val listener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            onCallState(state, phoneNumber)
        }
    }

    override fun onCreate() {
        super.onCreate()
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(listener, PhoneStateListener.LISTEN_NONE)
        super.onDestroy()
    }

    internal fun onCallState(state: Int, phoneNumber: String?) {
        // Repeated states are dropped. For example, idle, ringing, ringing, idle yields only two
        // handled changes after the start state.
        if (state == lastState) return
        LogUtil.postCallStateChangedInfo(state, phoneNumber)
        val previous = lastState
        lastState = state
        // RN（RNNative）以 dialState 转给 JS
        EventBus.getDefault().post(PhoneStatusEvent(state, phoneNumber ?: ""))
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                incomingCall = true
                incomingNumber = phoneNumber
                // Reset on each ring, so a record from an earlier call is never reused. The
                // lookup's callback may set it later, and onHangUp uses whatever is present at
                // idle.
                incomingModel = null
                // When the caller number is empty or hidden, no lookup runs and the hang-up finds
                // no incoming record.
                if (!phoneNumber.isNullOrEmpty()) {
                    RequestManager.isMidPhone(phoneNumber, {}, { incomingModel = it })
                }
            }
            // The number is sent only when offhook follows ringing, which means an answered
            // incoming call; an outgoing call going from idle to offhook reports an empty number.
            TelephonyManager.CALL_STATE_OFFHOOK -> reportFaye("offhook", if (previous == TelephonyManager.CALL_STATE_RINGING) incomingNumber else null)
            // incomingCall stays true from ringing until this idle, so answered and missed
            // incoming calls both take the incoming branch.
            TelephonyManager.CALL_STATE_IDLE -> onHangUp(incomingCall)
        }
    }

    private fun onHangUp(incoming: Boolean) {
        val model: SalesDynamicsModel?
        if (incoming) {
            // An incoming call gets a local row only if its record arrived. The row gets status 1,
            // an end time and the new id; otherwise model stays null.
            model = incomingModel?.apply {
                endTime = System.currentTimeMillis()
                status = 1
                id = SalesDynamicsManager.instance.insertData(this)
            }
        } else {
            // For an outgoing call, the last record in the list for the current call id that still
            // has status 1 and no end time receives the end time.
            model = SalesDynamicsManager.instance.getDataWithCallId(RecordHelper.instance.modeCallId)
                .lastOrNull { it.status == 1 && it.endTime == 0L }
                ?.apply {
                    endTime = System.currentTimeMillis()
                    SalesDynamicsManager.instance.upDataModel(this)
                }
        }
        // incomingNumber is read before it is cleared. For outgoing calls it is null, so the
        // record's number, or an empty string, is reported.
        val number = incomingNumber ?: model?.phoneNumber ?: ""
        incomingCall = false
        incomingNumber = null
        incomingModel = null
        FloatWindowManager.instance.dismiss()
        reportFaye("idle", number)
        // The flag is cleared before dialing, so a later hang-up does not dial the cancel code
        // again.
        if (CallForwardingProcess.openCallForwarding) {
            // 取消本次设置的呼叫转移
            CallForwardingProcess.openCallForwarding = false
            "##21#".callPhone(this)
        }
        // Sent even when no record was found, because it depends only on the task state.
        if (RecordHelper.instance.isCallTaskState) RequestManager.dialHangUpNotify()
        if (model == null) return
        if (!incoming) {
            ShouldFollowUp.setSalesDynamicsId(model.id)
            ShouldFollowUp.setFollowUpPhoneNumber(model.phoneNumber)
            // The prompt is requested only while the app is in the foreground; otherwise the id
            // and number wait in ShouldFollowUp.
            if (RequestManager.isForeground()) RequestManager.callHangUpWriteFollowUp()
        }
        // 等系统写入通话记录后再上传，并重传此前失败的记录
        handler.postDelayed({
            AudioProcessQueue.instance.addUpLoadModel(model)
            // When the call used call forwarding, the retry is keyed by the local number;
            // otherwise by the dialed number.
            AudioProcessQueue.instance.retryFailModel(if (model.isSetCallForwarding) model.localNumber else model.phoneNumber)
        }, UPLOAD_DELAY)
    }

    private fun reportFaye(status: String, number: String?) {
        FayeNotification.instance.report(
            FayeData(status, number ?: "", number ?: "", RecordHelper.instance.entityId, RecordHelper.instance.entityType)
        )
    }

    companion object {
        internal const val UPLOAD_DELAY = 2000L
    }
}
