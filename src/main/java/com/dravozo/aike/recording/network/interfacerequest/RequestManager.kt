/*
 * Forwards every IInterface call to the implementation that RecordHelper currently holds. It looks
 * that implementation up again on each call, so one registered later takes effect at once. When
 * none is registered, the calls that return nothing do nothing and their callbacks are never
 * invoked. The getters fall back instead: an empty record path, false for the Boolean queries and
 * null user info.
 */
package com.dravozo.aike.recording.network.interfacerequest

import com.dravozo.aike.recording.RecordHelper
import com.dravozo.aike.recording.entities.databean.FayeData
import com.dravozo.aike.recording.entities.databean.ResponseUserInfo
import com.dravozo.aike.recording.network.interfacerequest.response.RecordConnectedNoRecording
import com.dravozo.aike.recording.network.interfacerequest.response.ResponseCreateDialLog
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel

/**
 * description：请求接口回调
 */
object RequestManager : IInterface {
    override fun createDialLogs(
        request: SalesDynamicsModel,
        relNumber: String,
        listener: (String, Int, String) -> Unit,
        onSuccess: (ResponseCreateDialLog) -> Unit
    ) {
        // With no implementation set, neither listener nor onSuccess is ever called, so a caller
        // waiting on them gets no answer.
        RecordHelper.getInstance().getIinterface()
            ?.createDialLogs(request, relNumber, listener, onSuccess)
    }

    override fun isMidPhone(
        phoneNumber: String,
        onSuccess: (Boolean) -> Unit,
        onCreateDialLog: (SalesDynamicsModel) -> Unit
    ) {
        RecordHelper.getInstance().getIinterface()
            ?.isMidPhone(phoneNumber, onSuccess, onCreateDialLog)
    }

    override fun getRecordPath(): String {
        // The let block runs only when an implementation exists, and returns its path; otherwise
        // the empty string below is the result.
        RecordHelper.getInstance().getIinterface()?.getRecordPath()?.let {
            return it
        }
        return ""
    }

    override fun upLoadToIk(
        model: SalesDynamicsModel,
        audioId: Int,
        audioTime: Int,
        audioExists: Boolean
    ): Boolean {
        // False when no implementation is registered, which a caller cannot tell apart from an
        // upload the implementation reported as failed.
        return RecordHelper.getInstance().getIinterface()
            ?.upLoadToIk(model, audioId, audioTime, audioExists) ?: false
    }

    override fun updateIsConnected(
        model: SalesDynamicsModel,
        audioId: Int,
        audioTime: Int,
        audioExists: Boolean
    ) {
        RecordHelper.getInstance().getIinterface()
            ?.updateIsConnected(model, audioId, audioTime, audioExists)
    }

    override fun upLoadToQiNiu(model: SalesDynamicsModel): Boolean {
        return RecordHelper.getInstance().getIinterface()?.upLoadToQiNiu(model) ?: false
    }

    override fun isForeground(): Boolean {
        return RecordHelper.getInstance().getIinterface()?.isForeground() ?: false
    }

    override fun getUserInfo(): ResponseUserInfo? {
        return RecordHelper.getInstance().getIinterface()?.getUserInfo()
    }

    override fun listCallRecordConnectedNoRecording(onSuccess: (List<RecordConnectedNoRecording>) -> Unit) {
        RecordHelper.getInstance().getIinterface()?.listCallRecordConnectedNoRecording(onSuccess)
    }

    override fun dialHangUpNotify() {
        RecordHelper.getInstance().getIinterface()?.dialHangUpNotify()
    }

    override fun geCallHangUpWriteFollowUpState(): Boolean? {
        // Declared nullable, but this wrapper returns false in place of null, whether the
        // implementation is missing or itself returns null.
        return RecordHelper.getInstance().getIinterface()?.geCallHangUpWriteFollowUpState() ?: false
    }

    override fun pushFaye(msgData: FayeData) {
        RecordHelper.getInstance().getIinterface()?.pushFaye(msgData)
    }

    override fun callHangUpWriteFollowUp() {
        RecordHelper.getInstance().getIinterface()?.callHangUpWriteFollowUp()
    }


}
