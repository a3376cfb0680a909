/*
 * Places the outgoing call: it copies caller details from the dial message into the shared
 * RecordHelper instance, notifies ShouldFollowUp, then dials. With forwarding requested it dials
 * the local number later from a coroutine and returns null. Otherwise it dials the record's number
 * at once and returns the data.
 */
package com.dravozo.aike.recording.callphone.callphoneprocess

import com.dravozo.aike.lxytool.CoroutineExceptionHandler
import com.dravozo.aike.lxytool.callPhone
import com.dravozo.aike.recording.RecordHelper
import com.dravozo.aike.recording.callphone.callphoneprocess.base.ACallPhoneProcess
import com.dravozo.aike.recording.entities.databean.CallPhoneData
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.utils.ShouldFollowUp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CallPhoneProcess(nextCallPhoneProcess: ACallPhoneProcess? = null) :
    ACallPhoneProcess(nextCallPhoneProcess) {


    override fun process(
        callPhoneData: CallPhoneData?,
        listener: (String, Int, String) -> Unit
    ): CallPhoneData? {
        val sqlBean = callPhoneData!!.sqlBean!!
        val dialMsgBean = callPhoneData.dialMsgBean!!
        var pNumber = sqlBean.phoneNumber
        RecordHelper.instance.fromePC(dialMsgBean.fromePC)
        RecordHelper.instance.callTaskState = dialMsgBean.callTaskState
        var entityId = 0L
        // A caller_id that is not numeric, such as "abc", throws here and leaves entityId at 0.
        try {
            entityId = dialMsgBean.caller_id.toLong()
        } catch (e: Exception) {
        }
        RecordHelper.instance.entityId = entityId
        RecordHelper.instance.entityType = dialMsgBean.caller_type
        ShouldFollowUp.callPhone()
        if (sqlBean.isSetCallForwarding) {
            pNumber = sqlBean.localNumber
            // Runs on the main dispatcher after a 2000 ms delay, so process has already returned
            // null by the time the call is placed and continueProcess runs.
            GlobalScope.launch(Dispatchers.Main + CoroutineExceptionHandler.commonHandler) {
                delay(2000)
                pNumber.callPhone(InitContentProvider.application,dialMsgBean.sim)
                continueProcess(callPhoneData, listener)
            }
        } else {
            // Only carousel mode passes the message's SIM; otherwise callPhone is invoked without
            // a SIM argument.
            if (dialMsgBean.enable_carousel) {
                    pNumber.callPhone(InitContentProvider.application,dialMsgBean.sim)
            } else {
                    pNumber.callPhone(InitContentProvider.application)
            }
            return callPhoneData
        }
        return null
    }

}
