/*
 * The terminal failure step. It never passes the record on and always returns null. It posts a
 * TellCallUpdateEvent carrying the call id, the recall flag, the duration, a failure message and
 * the record serialized by GsonUtil.
 */
package com.dravozo.aike.recording.uploadrecord.uploadprocess

import com.dravozo.aike.lxytool.GsonUtil
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue
import com.dravozo.aike.recording.uploadrecord.uploadprocess.base.AUploadAudioProcess
import org.greenrobot.eventbus.EventBus

/**
 * 上传失败：本地记录保留（retryFailModel / 电信回拨轮询 / RN 重传时再上传），通知结果后处理下一条
 */
class UploadFailProcess(next: AUploadAudioProcess? = null) : AUploadAudioProcess(next) {

    override fun process(salesDynamicsModel: SalesDynamicsModel): SalesDynamicsModel? {
        LogUtil.d("录音上传失败，保留待重传,${salesDynamicsModel.callId}")
        EventBus.getDefault().post(
            TellCallUpdateEvent(salesDynamicsModel.callId, salesDynamicsModel.isReCall, false, salesDynamicsModel.duration,
                "录音上传失败", false, GsonUtil.gsonString(salesDynamicsModel))
        )
        // nextUpload runs after the event is posted, so the queue keeps draining instead of
        // stalling on this record.
        AudioProcessQueue.instance.nextUpload()
        return null
    }
}
