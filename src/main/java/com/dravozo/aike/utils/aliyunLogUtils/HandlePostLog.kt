/*
 * Builds log messages and hands them to PostRequest.post together with PostRequest.phone and
 * AppConfig.userId. Each helper adds a fixed topic or a prefix, then goes through postLogBaseTopic
 * to sender. postNoOffLogBaseTopic calls sender directly; in this code both paths do the same
 * work.
 */
package com.dravozo.aike.utils.aliyunLogUtils

import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.utils.PostRequest

/**
 * 日志上报：每条记录按 topic / 事件 / 内容交给日志服务（PostRequest）
 */
object HandlePostLog {

    /** 交给日志服务 */
    private fun sender(topic: String, eventType: String, flush: Int, message: String) =
        PostRequest.post(topic, eventType, flush, PostRequest.phone, AppConfig.userId.toString(), message)

    /**
     * Lets Java callers leave out flush, which then defaults to 1.
     */
    @JvmOverloads
    fun postLogBaseTopic(topic: String, eventType: String, message: String, flush: Int = 1) {
        sender(topic, eventType, flush, message)
    }

    /** 不受开关影响、必须发出的日志 */
    fun postNoOffLogBaseTopic(topic: String, eventType: String, message: String, flush: Int) {
        sender(topic, eventType, flush, message)
    }

    fun postLogSalesDynamics(eventType: String, callId: String?, message: String) {
        // A null callId is written as the text null, for example callId:null,uploaded.
        postLogBaseTopic(HandleLogEntity.TOPIC_SALES_DYNAMICS, eventType, "callId:$callId,$message")
    }

    fun postLogError(eventType: String, callId: String?, error: String?) {
        postLogBaseTopic(HandleLogEntity.TOPIC_ERROR, eventType, "callId:$callId,error:$error")
    }

    fun postLogPushServiceTopic(type: String, msg: String) {
        postLogBaseTopic(HandleLogEntity.TOPIC_PUSH_SERVICE, type, msg)
    }

    fun postLogRequestTopic(
        url: String,
        eventType: String,
        requestParams: String?,
        responseParams: String?,
        requestTime: String?
    ) {
        // All four parts are joined into one string; a null request, response or time appears as
        // null.
        postLogBaseTopic(
            HandleLogEntity.TOPIC_REQUEST, eventType,
            "url:$url,request:$requestParams,response:$responseParams,time:$requestTime"
        )
    }

    fun postLogSocketMsg(topic: String, eventType: String, url: String, message: String) {
        postLogBaseTopic(topic, eventType, "url:$url,$message")
    }
}
