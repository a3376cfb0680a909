/*
 * Picks a call's recording by modification time alone. Non-empty regular files modified between
 * the call's start and five seconds after its end qualify, and the earliest wins. For example, a
 * start of 100000 and an end of 160000 accept files modified from 100000 to 165000.
 */
package com.dravozo.aike.recording.uploadrecord.matchmethod

import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.matchmethod.base.BaseMatchMethod
import java.io.File

/**
 * 只按文件时间匹配：文件的修改时间在通话开始到通话结束后 5 秒之间（与 RN 手动上传的规则相同），多个时取最早的（之后的文件属于之后的通话）
 */
class OnlyFileTimeMatchFile : BaseMatchMethod() {

    override fun matchFile(folder: File, model: SalesDynamicsModel): File? {
        val start = model.createTime ?: 0L
        val end = (model.endTime ?: 0L) + 5000
        return folder.listFiles()
            ?.filter { it.isFile && it.length() > 0 && it.lastModified() in start..end }
            ?.minByOrNull { it.lastModified() }
    }
}
