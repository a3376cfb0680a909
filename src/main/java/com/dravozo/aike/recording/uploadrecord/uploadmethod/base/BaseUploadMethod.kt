/*
 * Contract for the upload methods that UploadFileProcess tries in turn, stopping at the first one
 * that returns true.
 */
package com.dravozo.aike.recording.uploadrecord.uploadmethod.base

import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel

/**
 * 上传一条记录的录音，true 为已完成（本地记录已处理），false 留待重传
 */
abstract class BaseUploadMethod {
    abstract fun upload(model: SalesDynamicsModel): Boolean
}
