/*
 * Holds the details of one outgoing call as mutable fields with defaults. The only logic is
 * checkEmpty, which reports whether the fields needed to place or log the call are missing.
 */
package com.dravozo.aike.recording.entities.databean

import com.dravozo.aike.lxytool.empty

/**
 * Every field has a default, so an instance can be built with no arguments; sim's default reads
 * carousel_card_no once at construction, so changing carousel_card_no later does not change sim.
 */
data class DialMsgBean(
        /**时间戳log标识*/
        var call_id: String = "",

        var action: Int = 0,

        /**个人用户id*/
        var user_id: Long = 0,

        /**多用户才用得到*/
        var push_type: Int = 0,

        /**时间戳 精确到毫秒*/
        var start_time: String = "",

        /**被叫号码或微信昵称*/
        var number: String = "",

        /**中间号码*/
        var middle_call_number: String = "",

        /**线路类型*/
        var name_type: String = "",

        /**拨打类型*/
        var phone_type: String = "",

        /**主叫 真实号码*/
        var caller_id: String = "",

        /**主叫类型*/
        var caller_type: String = "",

        /**false:单sim卡  true:双sim卡*/
        var enable_carousel: Boolean = false,

        /**Sim卡 0:真实号码*/
        var carousel_card_no: Int = 0,

        /**转接电话 */
        var transferCallState: Boolean = false,

        /**主号码 默认所用的号码拨打-默认线路号码*/
        var mainNumber: String = "",

        /**应用内拨打 "default"：APP自带拨打、"true_number"APP自带真实号码拨打、"middle_number"：APP自带中间号拨打*/
        var call_mode: String = "",

        /**sim卡 0 表示sim1; 1表示sim2; 默认取carousel_card_no*/
        var sim: Int = carousel_card_no,

        /**是否转接电话标识*/
        var enable_call_forwarding: Boolean = false,

        /**被叫昵称*/
        var name: String = "",

        var dialType: String = "",

        /**sim卡注释*/
        var ext: String = "",

        /**电话任务标识*/
        var callTaskState: Boolean = false,

        /**电脑端拨打标识*/
        var fromePC: Boolean = false

) {
    /**
     * Returns true when the call is incomplete, meaning any required field is unset. name_type and
     * middle_call_number count as one requirement, met if either is filled.
     */
    fun checkEmpty(): Boolean {
        // For example, user_id 5 with caller_id, number, start_time and caller_type set gives
        // false if only middle_call_number is set, but true if it and name_type are both empty.
        return this.user_id == 0L
                || this.caller_id.empty()
                || (this.name_type.empty() && this.middle_call_number.empty())
                || this.number.empty()
                || this.start_time.empty()
                || this.caller_type.empty()
    }
}
