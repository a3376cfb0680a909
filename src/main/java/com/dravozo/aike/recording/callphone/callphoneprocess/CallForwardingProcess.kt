/*
 * Runs the call-forwarding step of the dial chain. If the record asks for forwarding, it marks the
 * dial message and picks an operator type from the local number. It then asks for forwarding to
 * the record's phone number on the message's SIM.
 */
package com.dravozo.aike.recording.callphone.callphoneprocess

import com.dravozo.aike.lxytool.enums.MobileOperatorsType
import com.dravozo.aike.lxytool.regExpVerification
import com.dravozo.aike.lxytool.setCallForwarding
import com.dravozo.aike.recording.callphone.callphoneprocess.base.ACallPhoneProcess
import com.dravozo.aike.recording.entities.databean.CallPhoneData
import com.dravozo.aike.recording.init.InitContentProvider

class CallForwardingProcess(nextCallPhoneProcess: ACallPhoneProcess? = null) :
    ACallPhoneProcess(nextCallPhoneProcess) {
    //中国联通号段：130、131、132、145、155、156、166、175、176、185、186 以及 1709
    private val CHINA_UNICOM_PATTERN = "(^1(3[0-2]|4[5]|5[56]|66|7[56]|8[56])\\d{8}$)|(^1709\\d{7}$)"

    companion object {
        /**
         * Shared mutable flag that every process call rewrites to true or false, so it reflects
         * only the most recently processed record.
         */
        var openCallForwarding = false
    }

    override fun process(
        callPhoneData: CallPhoneData?,
        listener: (String, Int, String) -> Unit
    ): CallPhoneData? {
        // Both beans are required; a null record or a null bean throws before any state is
        // changed.
        val sqlBean = callPhoneData!!.sqlBean!!
        val dialMsgBean = callPhoneData.dialMsgBean!!
        if (sqlBean.isSetCallForwarding) {
            openCallForwarding = true
            val lNumber = sqlBean.localNumber
            dialMsgBean.enable_call_forwarding = true
            var operatorType = MobileOperatorsType.CHINA_MOBILE_TYPE.type
            if (regExpVerification(lNumber, CHINA_UNICOM_PATTERN)) {//中国联通
                operatorType = MobileOperatorsType.CHINA_UNICOM_TYPE.type
            }
            setCallForwarding(
                sqlBean.phoneNumber,
                InitContentProvider.application,
                dialMsgBean.sim,
                operatorType
            )
        } else {
            openCallForwarding = false
        }
        return callPhoneData
    }

}
