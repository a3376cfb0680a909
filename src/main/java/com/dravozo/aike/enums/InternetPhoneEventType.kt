/*
 * Call states for an internet phone, each with a state key, numeric code and display message.
 */
package com.dravozo.aike.enums

enum class InternetPhoneEventType (var state:String,var code:Int,var message:String){
    UNREADY("uready", 0, "尚未准备好"),
    READY("ready", 1, "空闲中"),
    CALLING("calling", 2, "正在呼叫"),
    INCALL("incall", 3, "通话中"),
    CALLEND("callend", 4, "通话结束"),
    CALLERROR("callError", -5, "呼叫失败")
}
