package com.dravozo.aike.recording

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.RequestUCLogin
import com.dravozo.aike.lxytool.FastTrigger
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.callphone.callphoneprocess.CallForwardingProcess
import com.dravozo.aike.recording.entities.databean.ResponseUserInfo
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.network.interfacerequest.request.RequestCreateDialog
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue
import com.dravozo.aike.recording.utils.ShouldFollowUp
import com.dravozo.aike.service.PhoneStatusService
import com.dravozo.aike.utils.TellCallUtil
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The recording module as the app starts it (InitContentProvider builds the chain, AKApplication.initSDK sets
 * RequestInterface as its bridge), signed in to the backend stand-in; [reset] puts back the process-wide state
 * (singletons, the upload queue, local rows) so no test class sees another's.
 */
object RecordingRig {

    fun start() {
        reset()
        val body = NetWorkUtil.getInstance().initRetrofitUC().login(RequestUCLogin("13800000001", "sales-101")).blockingFirst().string()
        AppConfig.userToken = JsonParser.parseString(body).asJsonObject.getAsJsonObject("data").get("token").asString
        AppConfig.userInfo = ResponseUserInfo(id = 101, name = "王销售")
        // the phone's call log (AndPermission reads it to tell whether READ_CALL_LOG really works)
        Robolectric.setupContentProvider(CallLogProvider::class.java, "call_log")
        Robolectric.setupContentProvider(InitContentProvider::class.java)
        until { RecordHelper.instance.header != null && RecordHelper.instance.uploadMethodList.size == 1 }
        // AKApplication.initSDK (once the user agreement is accepted)
        RecordHelper.getInstance().iinterface = RequestInterface()
    }

    fun reset() {
        RecordHelper.instance.header = null
        RecordHelper.instance.iinterface = null
        RecordHelper.instance.matchFileMethodList.clear()
        RecordHelper.instance.uploadMethodList.clear()
        RecordHelper.instance.isCallTaskState = false
        RecordHelper.instance.modeCallId = ""
        FastTrigger::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(FastTrigger, 0L)
        TellCallUtil.resetDialingDebounce()
        ShouldFollowUp.returnHome()
        ShouldFollowUp.setSalesDynamicsId(0)
        ShouldFollowUp.setFollowUpPhoneNumber(null)
        CallForwardingProcess.openCallForwarding = false
        AppConfig.callHangUpWriteFollowUpState = false
        AppConfig.userInfo = null
        AppConfig.userToken = ""
        AppConfig.setFindRecordPathManual(null)
        // the upload queue: no chain left to run a row queued later, nothing waiting
        AudioProcessQueue::class.java.getDeclaredField("uploadHeader").apply { isAccessible = true }.set(AudioProcessQueue.instance, null)
        (AudioProcessQueue::class.java.getDeclaredField("queue").apply { isAccessible = true }
            .get(AudioProcessQueue.instance) as MutableList<*>).clear()
        AudioProcessQueue.haveInit.set(false)
        CallLogProvider.rows.clear()
        InitContentProvider.application = RuntimeEnvironment.getApplication()
        SalesDynamicsManager.instance.dataList.forEach { SalesDynamicsManager.instance.deleteDateByDate(it) }
    }

    /** A dial log created on the CRM stand-in, as DialLogsProcess leaves it before the call; its id. */
    fun crmDialLog(callId: String, number: String): Long = NetWorkUtil.getInstance().initRetrofitCrm().createDialLogs(
        RequestCreateDialog(RequestCreateDialog.DialLog("", callId, "Lead", "302", "钱线索", "lead", number, "outgoing", "手机", "app"))
    ).blockingFirst().data!!.dial_log.id

    /** The system's answer when RecordingActivityCallbacks binds PhoneStatusService: the service, created. */
    fun phoneStatusService(): ServiceController<PhoneStatusService> {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildService(PhoneStatusService::class.java).create().also {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, PhoneStatusService::class.java),
                ComponentName(app, PhoneStatusService::class.java), it.get().onBind(null))
        }
    }

    fun until(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
