package com.dravozo.aike.recording.uploadrecord.matchmethod.base

import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import java.io.File

/**
 * 在录音目录中找出某通电话的录音文件
 */
abstract class BaseMatchMethod {
    /** 找不到时返回 null */
    abstract fun matchFile(folder: File, model: SalesDynamicsModel): File?
}
