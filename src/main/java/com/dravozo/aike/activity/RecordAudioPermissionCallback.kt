/*
 * Turns the record-audio permission result into a web reply. When granted, it sends a success
 * wrapper with code 1. When denied, it sends an error wrapper with code 0. Each result is logged
 * first under the permission-request topic.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.entity.WebBackSuccess
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.widget.CustomWebView

class RecordAudioPermissionCallback(private val callback: CustomWebView.WVJBResponseCallback?): (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
    // The log is written before the reply and on both outcomes, with the outcome word inserted
    // into the message.
    HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_REQUEST_PERMISSION, HandleLogEntity.EVENT_REQUEST_RECORDAUDIO_PERMISSION, "请求录音权限 ${if (granted) "成功" else "失败"} ")
    if (granted) {
        callback?.onExResult(WebBackSuccess(WebBackBean("请求录音权限成功", 1)))
    } else {
        callback?.onExResult(WebBackError(WebBackBean("请求录音权限失败", 0)))
    }
    }
}
