package com.dravozo.aike.recording

import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.entities.databean.FayeData
import com.dravozo.aike.recording.entities.databean.ResponseUserInfo
import com.dravozo.aike.recording.network.interfacerequest.IInterface
import com.dravozo.aike.recording.network.interfacerequest.request.RequestCreateDialog
import com.dravozo.aike.recording.network.interfacerequest.response.RecordConnectedNoRecording
import com.dravozo.aike.recording.network.interfacerequest.response.ResponseCreateDialLog
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel

/**
 * Test bridge for RecordHelper while the app's RequestInterface waits for AKApplication / UploadUtils:
 * the dial log goes to the backend stand-in through the app's CRM service; uploads answer from [uploads].
 */
class CrmBridge(private val user: ResponseUserInfo?) : IInterface {
    val uploaded = mutableListOf<String>()
    var uploads = ArrayDeque<Boolean>()

    override fun createDialLogs(request: SalesDynamicsModel, relNumber: String, listener: (String, Int, String) -> Unit,
                                onSuccess: (ResponseCreateDialLog) -> Unit) {
        val r = NetWorkUtil.getInstance().initRetrofitCrm().createDialLogs(RequestCreateDialog(RequestCreateDialog.DialLog(
            request.ext, request.callId, request.callerType, request.callerId, request.name, request.nameType, relNumber,
            request.dialType, "手机", request.callMode))).blockingFirst()
        listener("CreateModel", if (r.code == 0) 200 else r.code!!, r.message ?: "")
        if (r.code == 0) onSuccess(r.data!!)
    }

    override fun upLoadToQiNiu(model: SalesDynamicsModel): Boolean {
        uploaded.add(model.recordFilePath)
        return uploads.removeFirst()
    }

    override fun getRecordPath() = AppConfig.getFindRecordPath()
    override fun getUserInfo() = user
    override fun isMidPhone(phoneNumber: String, onSuccess: (Boolean) -> Unit, onCreateDialLog: (SalesDynamicsModel) -> Unit) {}
    override fun upLoadToIk(model: SalesDynamicsModel, audioId: Int, audioTime: Int, audioExists: Boolean) = false
    override fun updateIsConnected(model: SalesDynamicsModel, audioId: Int, audioTime: Int, audioExists: Boolean) {}
    override fun isForeground() = true
    override fun listCallRecordConnectedNoRecording(onSuccess: (List<RecordConnectedNoRecording>) -> Unit) {}
    override fun dialHangUpNotify() {}
    override fun geCallHangUpWriteFollowUpState(): Boolean? = false
    override fun pushFaye(msgData: FayeData) {}
    override fun callHangUpWriteFollowUp() {}
}
