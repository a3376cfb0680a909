package com.dravozo.aike.utils

import com.dravozo.aike.entity.CallPhoneBean
import com.dravozo.aike.recording.entities.databean.DialMsgBean

/**
 * 号码规整：去掉空格、横线和 +86 / 0086 前缀（括号保留，见 lxytool.formatSUHB）
 */
fun formatSUH(number: String?): String? =
    number?.replace(Regex("[\\s\\-]"), "")?.replace(Regex("^(\\+86|0086)"), "")

/**
 * H5 的拨号请求转成拨号链的消息：push_type 11 为 tellCall、12 为 tellCallPublic，cardNo 为卡槽
 */
fun copyFrom(msg: DialMsgBean, bean: CallPhoneBean, pushType: Int, cardNo: Int): DialMsgBean = msg.apply {
    call_id = bean.call_id
    name = bean.name
    name_type = bean.name_type
    caller_id = bean.caller_id
    caller_type = bean.caller_type
    number = bean.number
    middle_call_number = bean.middle_call_number
    enable_carousel = bean.enable_carousel
    carousel_card_no = cardNo
    sim = cardNo
    transferCallState = bean.transferCallState
    mainNumber = bean.mainNumber
    call_mode = bean.call_mode
    ext = bean.ext
    push_type = pushType
}
