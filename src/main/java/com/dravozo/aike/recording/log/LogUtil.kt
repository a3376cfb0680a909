/*
 * Fans each log call out to every registered Print, in the order they were added. It starts with
 * one ConsolePrint whose output is off, so nothing reaches logcat until that flag is turned on or
 * other printers are added.
 */
package com.dravozo.aike.recording.log

import com.dravozo.aike.recording.log.base.Print

/**
 * description：日志管理
 */
object LogUtil {
    private val printList = mutableListOf<Print>()
    fun addPrint(print: Print) {
        printList.add(print)
    }

    //初始化默认为控制台输出
    init {
        // Console output starts disabled; addPrint appends rather than replaces, so this printer
        // stays in the list alongside any added ones.
        printList.add(ConsolePrint(false))
    }

    fun d(msg: String) {
        printList.forEach {
            it.d(msg)
        }
    }

    fun e(msg: String) {
        printList.forEach {
            it.e(msg)
        }
    }

    fun i(msg: String) {
        printList.forEach {
            it.i(msg)
        }
    }

    fun postCallStateChangedInfo(state: Int, phoneNum: String?) {
        printList.forEach {
            it.postCallStateChangedInfo(state, phoneNum)
        }
    }

    fun postLogSalesDynamics(
        eventType: String,
        call_id: String,
        message: String
    ) {
        printList.forEach {
            it.postLogSalesDynamics(eventType, call_id, message)
        }
    }

    fun postLogPushServiceTopic(type: String, msg: String) {
        printList.forEach {
            it.postLogPushServiceTopic(type, msg)
        }
    }
}
