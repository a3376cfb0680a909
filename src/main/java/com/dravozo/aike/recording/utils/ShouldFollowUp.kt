/*
 * Process-wide call flags and follow-up data, shared between the dialing code and
 * PhoneStatusService's hang-up handler, which stores the record id and number here. The fields are
 * volatile so writes on one thread are seen on others. The flags stay set until returnHome clears
 * them, so a batch mark suppresses canFollowUp until then.
 */
package com.dravozo.aike.recording.utils

/**
 * 挂断后是否弹出填写跟进：记下从 APP 拨出的电话（批量拨打除外）、该通话的本地记录 id 和号码
 */
object ShouldFollowUp {
    @Volatile
    private var called = false

    @Volatile
    private var bath = false

    @Volatile
    private var salesDynamicsId = 0L

    @Volatile
    private var followUpPhoneNumber: String? = null

    /** 拨号链拨出电话 */
    fun callPhone() {
        called = true
    }

    /** 本次为批量拨打，不弹跟进 */
    fun bathCallPhone() {
        bath = true
    }

    /** 从 APP 拨出的单个电话结束后回到前台 */
    fun canFollowUp(): Boolean = called && !bath

    /** 回到前台后清除拨号标记 */
    fun returnHome() {
        called = false
        bath = false
    }

    fun getSalesDynamicsId(): Long = salesDynamicsId

    fun setSalesDynamicsId(id: Long) {
        salesDynamicsId = id
    }

    fun getFollowUpPhoneNumber(): String? = followUpPhoneNumber

    fun setFollowUpPhoneNumber(number: String?) {
        followUpPhoneNumber = number
    }
}
