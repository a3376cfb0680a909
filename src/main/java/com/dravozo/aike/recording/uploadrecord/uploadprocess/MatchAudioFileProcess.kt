/*
 * A chain step that makes sure the record points at a real audio file before upload. Returning the
 * model passes it on to the next step. Returning null ends the chain for this record, after it has
 * been handed to UploadFailProcess when no file matched.
 */
package com.dravozo.aike.recording.uploadrecord.uploadprocess

import android.os.Environment
import com.dravozo.aike.recording.RecordHelper
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.network.interfacerequest.RequestManager
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.uploadprocess.base.AUploadAudioProcess
import java.io.File

/**
 * 为记录找录音文件：已有且存在的路径直接用，否则在录音目录（record_path.json 或手动设置）里按各匹配方法查找。
 * 找不到时交给 UploadFailProcess，记录留待重传。
 */
class MatchAudioFileProcess(next: AUploadAudioProcess? = null) : AUploadAudioProcess(next) {

    override fun process(salesDynamicsModel: SalesDynamicsModel): SalesDynamicsModel? {
        val path = salesDynamicsModel.recordFilePath
        // A saved path is used only while it still names a regular file; a deleted recording falls
        // through to a fresh search.
        if (!path.isNullOrEmpty() && File(path).isFile) return salesDynamicsModel
        val recordPath = RequestManager.getRecordPath()
        // An absolute setting is used as is; a relative one such as Recordings is resolved under
        // external storage.
        val folder = if (recordPath.startsWith("/")) File(recordPath) else File(Environment.getExternalStorageDirectory(), recordPath)
        // An empty directory setting skips matching. Otherwise the first matcher that returns a
        // non-null file wins, so list order sets the priority.
        val file = if (recordPath.isEmpty()) null
        else RecordHelper.instance.matchFileMethodList.firstNotNullOfOrNull { it.matchFile(folder, salesDynamicsModel) }
        if (file == null) {
            LogUtil.d("未匹配到录音文件,目录:$recordPath,${salesDynamicsModel.callId}")
            skipToPrecess(salesDynamicsModel, UploadFailProcess::class.java)
            return null
        }
        // Saving the found path lets a later retry take the early return above.
        salesDynamicsModel.recordFilePath = file.absolutePath
        SalesDynamicsManager.instance.upDataModel(salesDynamicsModel)
        return salesDynamicsModel
    }
}
