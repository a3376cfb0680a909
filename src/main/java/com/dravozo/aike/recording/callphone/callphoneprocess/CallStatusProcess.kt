/*
 * Gatekeeps a PC-initiated dial before the chain goes on: it needs a logged-in user whose id
 * matches the message's user_id, and an idle phone. Each failure shows a toast, logs the call_id
 * and stops. If those pass, it switches to the main thread and rejects messages flagged by
 * checkEmpty, posting a log for push types 11 and 12; otherwise it calls continueProcess. Process
 * itself always returns null.
 */
package com.dravozo.aike.recording.callphone.callphoneprocess

import android.content.Context
import android.telephony.TelephonyManager
import com.dravozo.aike.lxytool.CoroutineExceptionHandler
import com.dravozo.aike.lxytool.toast
import com.dravozo.aike.R
import com.dravozo.aike.recording.callphone.callphoneprocess.base.ACallPhoneProcess
import com.dravozo.aike.recording.cosnt.HandleLogEntity
import com.dravozo.aike.recording.entities.databean.CallPhoneData
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.network.interfacerequest.RequestManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 此类作用：1、判断双方是否同一账号  2、判断是否在通话中
 */
class CallStatusProcess(nextCallPhoneProcess: ACallPhoneProcess? = null) :
    ACallPhoneProcess(nextCallPhoneProcess) {

    override fun process(
        callPhoneData: CallPhoneData?,
        listener: (String, Int, String) -> Unit
    ): CallPhoneData? {
        val dialMsgBean = callPhoneData!!.dialMsgBean!!

        // Failure reasons are appended here, but msg is only sent out in the checkEmpty branch;
        // the earlier failures only toast and log locally.
        var msg = "PC调起APP拨号，"


        val userInfo = RequestManager.getUserInfo()
        if(userInfo == null){
            InitContentProvider.application.getString(R.string.toast_take_call_not_same).toast()
            LogUtil.d(InitContentProvider.application.getString(R.string.toast_take_call_not_same)+","+dialMsgBean.call_id)
            return null
        }
        // A user_id of 0 skips the account comparison; for example, user_id 0 with a logged-in id
        // of 42 passes.
        if (dialMsgBean.user_id != 0L && userInfo.id != dialMsgBean.user_id) {
            msg += "调起失败：与登录用户信息不符，"
            InitContentProvider.application.getString(R.string.toast_take_call_not_same).toast()
            LogUtil.d(InitContentProvider.application.getString(R.string.toast_take_call_not_same)+","+dialMsgBean.call_id)
            return null
        }

        val tm =
            InitContentProvider.application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Any non-idle state, ringing or off-hook, blocks the new dial.
        if (tm.callState != TelephonyManager.CALL_STATE_IDLE) {
            msg += "调起失败：正在通话中，"
            LogUtil.d("调起失败：正在通话中,"+dialMsgBean.call_id)
            "调起失败：正在通话中".toast()
            return null
        }

        GlobalScope.launch(CoroutineExceptionHandler.commonHandler) {
            withContext(Dispatchers.Main) {
                // As in the account check, a message with user_id 0 skips the checkEmpty test and
                // goes straight on.
                if (dialMsgBean.user_id != 0L && callPhoneData!!.dialMsgBean!!.checkEmpty()) {
                    msg += "调起失败：推送信息有误，"

                    LogUtil.d("调起失败：推送信息有误,"+dialMsgBean.call_id)
                    "调起失败：推送信息有误".toast()
                    // Other push types are rejected with only the toast and the local log.
                    if(dialMsgBean.push_type == 11){
                        LogUtil.postLogPushServiceTopic(HandleLogEntity.EVENT_MESSAGE_PUSH_TAKE_CALL,msg+","+dialMsgBean.call_id)
                    }else if(dialMsgBean.push_type == 12){
                        LogUtil.postLogPushServiceTopic(HandleLogEntity.EVENT_MESSAGE_PUSH_TAKE_PUBLIC_CALL,msg+","+dialMsgBean.call_id)
                    }
                    return@withContext
                }
                continueProcess(callPhoneData, listener)
            }
        }
        return null
    }


}
