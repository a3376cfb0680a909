/*
 * Sends log output from the Print base class to HandlePostLog instead of printing it. Debug text
 * goes to the "recording" topic at DEBUG level, while e and i drop their messages. Most other
 * overrides pass their arguments through unchanged; call-state changes reuse the push-service
 * topic.
 */
package com.dravozo.aike.utils.aliyunLogUtils

import com.dravozo.aike.recording.log.base.Print

class AlyReport(showLog: Boolean) : Print(showLog) {
    override fun d(msg: String) {
        HandlePostLog.postLogBaseTopic(
            "recording",
            "DEBUG",
            msg,
            0
        )
    }

    /**
     * Error messages are discarded here, so nothing is posted for them.
     */
    override fun e(msg: String) {
    }

    /**
     * Info messages are discarded as well.
     */
    override fun i(msg: String) {
    }

    override fun postLogPushServiceTopic(type: String, msg: String) {
        HandlePostLog.postLogPushServiceTopic(type, msg)
    }

    override fun postLogSalesDynamics(eventType: String, call_id: String, message: String) {
        HandlePostLog.postLogSalesDynamics(eventType, call_id, message)
    }

    override fun postLogBaseTopic(
        topic: String,
        eventType: String,
        message: String
    ) {
        HandlePostLog.postLogBaseTopic(topic, eventType, message)
    }

    override fun postLogRequestTopic(
        url: String,
        eventType: String,
        requestParams: String?,
        responseParams: String?,
        requestTime: String?
    ) {
        HandlePostLog.postLogRequestTopic(url, eventType, requestParams, responseParams, requestTime)
    }

    override fun postLogSocketMsg(
        topic: String,
        eventType: String,
        url: String,
        message: String
    ) {
        HandlePostLog.postLogSocketMsg(topic, eventType, url, message)
    }

    override fun postCallStateChangedInfo(state: Int, phoneNum: String?) {
        // The state number becomes the type string, so state 2 is sent as "2". A null phone number
        // is sent as an empty string.
        HandlePostLog.postLogPushServiceTopic(state.toString(), phoneNum ?: "")
    }

}
