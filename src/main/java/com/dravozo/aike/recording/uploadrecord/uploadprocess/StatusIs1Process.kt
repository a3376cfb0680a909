/*
 * A chain step that asks the system call log, through CallUtil, whether a status-1 call really
 * connected. Records with any other status pass straight through. An unresolved or unconnected
 * record ends the chain, and the queue moves on to the next record.
 */
package com.dravozo.aike.recording.uploadrecord.uploadprocess

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.CallLog
import androidx.core.content.ContextCompat
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue
import com.dravozo.aike.recording.uploadrecord.uploadprocess.base.AUploadAudioProcess
import com.dravozo.aike.recording.utils.CallUtil

/**
 * 状态为 1（已拨出、未确认接通）的记录：从系统通话记录确认是否接通。
 * 未接通的记录由 CallUtil 删除，接通的标为已结束（3）继续匹配录音；其它记录直接往下走。
 */
class StatusIs1Process(private val activity: Activity, next: AUploadAudioProcess? = null) :
    AUploadAudioProcess(next) {

    override fun process(salesDynamicsModel: SalesDynamicsModel): SalesDynamicsModel? {
        if (salesDynamicsModel.status != 1) return salesDynamicsModel
        // 读不了通话记录时无法判断，记录保留
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("无读取通话记录权限，暂不处理,${salesDynamicsModel.callId}")
            AudioProcessQueue.instance.nextUpload()
            return null
        }
        // dialType "incoming" maps to the incoming call-log type; any other value, including null,
        // is looked up as outgoing.
        val type = if (salesDynamicsModel.dialType == "incoming") CallLog.Calls.INCOMING_TYPE else CallLog.Calls.OUTGOING_TYPE
        // A false result stops this record here without changing its status.
        if (!CallUtil.getCallDuration(salesDynamicsModel, type.toString())) {
            AudioProcessQueue.instance.nextUpload()
            return null
        }
        salesDynamicsModel.status = 3
        // A missing or zero end time is filled with the current time.
        if ((salesDynamicsModel.endTime ?: 0L) == 0L) salesDynamicsModel.endTime = System.currentTimeMillis()
        // Saved before returning, so status 3 persists even if a later step fails; a retry of this
        // record then passes the status check at the top.
        SalesDynamicsManager.instance.upDataModel(salesDynamicsModel)
        return salesDynamicsModel
    }
}
