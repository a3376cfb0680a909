/*
 * Top-level wrappers over lxytool used by the call flow in this package. copyFrom fills a given
 * DialMsgBean from the H5 call parameters and returns that same instance.
 */
package com.dravozo.aike.utils

import android.content.Context
import com.dravozo.aike.entity.CallPhoneBean
import com.dravozo.aike.recording.entities.databean.DialMsgBean

/**
 * TellCallUtil 用到的同包工具：号码整理、校验、拨号，以及 H5 拨号参数转拨号消息
 */
fun empty(value: Any?): Boolean = com.dravozo.aike.lxytool.empty(value)

fun regExpVerification(value: String?, pattern: String): Boolean =
    com.dravozo.aike.lxytool.regExpVerification(value, pattern)

/** 去掉空格、横线、括号和 +86 前缀 */
fun formatSUH(number: String?): String? = number?.let { com.dravozo.aike.lxytool.formatSUHB(it) }

fun callPhone(number: String?, context: Context) {
    // Null or empty numbers stop here, so lxytool.callPhone receives only a non-empty string.
    if (!number.isNullOrEmpty()) com.dravozo.aike.lxytool.callPhone(number, context)
}

/** 把 H5 的拨号参数抄进拨号消息；pushType 11 为个人号码，12 为小号 */
fun copyFrom(dialMsgBean: DialMsgBean, bean: CallPhoneBean, pushType: Int, cardNo: Int): DialMsgBean =
    dialMsgBean.apply {
        // apply changes dialMsgBean itself and returns it, so the caller's object already carries
        // every copied field.
        call_id = bean.call_id
        name = bean.name
        name_type = bean.name_type
        caller_id = bean.caller_id
        caller_type = bean.caller_type
        number = bean.number
        enable_carousel = bean.enable_carousel
        // The card number comes from the cardNo argument, not from bean, and the same value fills
        // both carousel_card_no and sim.
        carousel_card_no = cardNo
        sim = cardNo
        transferCallState = bean.transferCallState
        // H5 可不传这几项：Gson 不走 CallPhoneBean 的默认值，缺项为 null
        middle_call_number = bean.middle_call_number ?: ""
        mainNumber = bean.mainNumber ?: ""
        call_mode = bean.call_mode ?: ""
        ext = bean.ext ?: ""
        push_type = pushType
    }
