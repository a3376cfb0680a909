/*
 * Plugs the blocking RequestManager.upLoadToQiNiu call into the upload-method list and returns its
 * Boolean unchanged, so false leaves the record for retry.
 */
package com.dravozo.aike.recording.uploadrecord.uploadmethod

import com.dravozo.aike.recording.network.interfacerequest.RequestManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.uploadmethod.base.BaseUploadMethod

/**
 * 七牛上传，再更新 CRM 通话记录（由应用的 RequestInterface 完成，阻塞调用）
 */
class QINiuUpload : BaseUploadMethod() {
    override fun upload(model: SalesDynamicsModel): Boolean = RequestManager.upLoadToQiNiu(model)
}
