/*
 * Tries the registered upload methods in list order. any stops at the first true, so later methods
 * are skipped, and an empty list counts as failure. Returning the model rather than null lets the
 * chain continue.
 */
package com.dravozo.aike.recording.uploadrecord.uploadprocess

import com.dravozo.aike.recording.RecordHelper
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue
import com.dravozo.aike.recording.uploadrecord.uploadprocess.base.AUploadAudioProcess

/**
 * 用已注册的上传方法上传录音；有一个成功即处理下一条，全部失败交给 UploadFailProcess
 */
class UploadFileProcess(next: AUploadAudioProcess? = null) : AUploadAudioProcess(next) {

    override fun process(salesDynamicsModel: SalesDynamicsModel): SalesDynamicsModel? {
        if (RecordHelper.instance.uploadMethodList.any { it.upload(salesDynamicsModel) }) {
            AudioProcessQueue.instance.nextUpload()
            return null
        }
        return salesDynamicsModel
    }
}
