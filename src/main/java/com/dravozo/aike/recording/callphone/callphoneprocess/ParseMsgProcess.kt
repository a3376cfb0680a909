/*
 * Normalizes the dial message in place before later steps read it. When carousel is enabled, the
 * SIM slot is taken from carousel_card_no, and both number and middle_call_number are passed
 * through formatSUHB. Null data or a null dialMsgBean is left untouched, and the same object is
 * always returned.
 */
package com.dravozo.aike.recording.callphone.callphoneprocess

import com.dravozo.aike.lxytool.formatSUHB
import com.dravozo.aike.recording.callphone.callphoneprocess.base.ACallPhoneProcess
import com.dravozo.aike.recording.entities.databean.CallPhoneData

/**
 *@Description: 解析push消息，格式化数据（发起拨号）
 */
class ParseMsgProcess(nextCallPhoneProcess: ACallPhoneProcess? = null) : ACallPhoneProcess(nextCallPhoneProcess) {

    override fun process(callPhoneData: CallPhoneData?, listener: (String, Int, String) -> Unit): CallPhoneData? {
        if (callPhoneData != null) {
            val dialMsgBean = callPhoneData.dialMsgBean
            if (dialMsgBean != null) {
                if (dialMsgBean.enable_carousel) {
                    dialMsgBean.sim = dialMsgBean.carousel_card_no
                }
                dialMsgBean.number = dialMsgBean.number.formatSUHB()
                dialMsgBean.middle_call_number = dialMsgBean.middle_call_number.formatSUHB()
            }
        }
        return callPhoneData
    }
}
