package com.dravozo.aike.recording.log.base

/**
 * Every hook defaults to a no-op, so a subclass overrides only the channels it handles. LogUtil
 * forwards only d, e, i and three post methods, so the remaining hooks are not reached through it.
 */
abstract class Print (protected var showLog:Boolean){

    /**
     * 控制日志打印
     */
    fun showLog(show:Boolean){
        // Subclasses read showLog on each call, so toggling takes effect for the next message.
        showLog = show
    }
    /**
     * Send a debug log message for the recording
     */
     open fun d(msg: String){}

    /**
     * Send a error log message for the recording
     */
     open fun e(msg: String){}

    /**
     * Send a info log message for the recording
     */
     open fun i(msg: String){}

    /**
     * callListener
     * 发送电话状态变换信息
     */
    open fun postCallStateChangedInfo(
        state: Int,
        phoneNum: String?
    ) {
    }

    /**
     * log
     * 记录信息
     */
    open fun postLogSalesDynamics(
        eventType: String,
        call_id: String,
        message: String
    ) {
    }

    /**
     * log
     * 发送 PushService 相关日志
     */
    open fun postLogPushServiceTopic(
        type: String,
        msg: String
    ) {
    }

    /**
     * log
     * 发送 基础 相关日志
     */
    open fun postLogBaseTopic(
        topic: String,
        eventType: String,
        message: String
    ) {
    }

    /**
     * log
     * 发送 网络请求 相关日志
     */
    open fun postLogRequestTopic(
        url: String,
        eventType: String,
        requestParams: String?,
        responseParams: String?,
        requestTime: String?
    ) {
    }

    /**
     * log
     * 发送 SocketMsg 相关日志
     */
    open fun postLogSocketMsg(
        topic: String,
        eventType: String,
        url: String,
        message: String
    ) {
    }

    /**
     * log
     * 发送 网络请求 相关日志
     */
    open fun <T>postLogRequest(logEntity: T) {

    }
}
