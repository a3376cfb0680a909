/*
 * Builds a SalesDynamicsModel from the parsed dial message. Then, if there is a foreground
 * activity and call permissions are granted, it asks the server to create a dial log. process
 * always returns null. The chain resumes only from the response callback in createDialLogs, after
 * the server id and a creation time are written into sqlBean. A missing activity, denied
 * permissions or a null response end the flow with a toast.
 */
package com.dravozo.aike.recording.callphone.callphoneprocess

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.PROCESS_OUTGOING_CALLS
import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.text.TextUtils
import com.dravozo.aike.lxytool.ActivityHolder
import com.dravozo.aike.lxytool.PermissionUtils
import com.dravozo.aike.lxytool.callPhone
import com.dravozo.aike.lxytool.toast
import com.dravozo.aike.recording.callphone.callphoneprocess.base.ACallPhoneProcess
import com.dravozo.aike.recording.cosnt.HandleLogEntity
import com.dravozo.aike.recording.entities.databean.CallPhoneData
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.network.interfacerequest.RequestManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel

/**
 *@Description: 创建销售动态，拼成数据（发起拨号）
 */
class DialLogsProcess(nextCallPhoneProcess: ACallPhoneProcess? = null) : ACallPhoneProcess(nextCallPhoneProcess) {
    /**
     * Stored as sqlBean.dialType in every record this step builds.
     */
    private val DIALTYPE_OUTGOING = "outgoing"

    override fun process(callPhoneData: CallPhoneData?, listener: (String, Int, String) -> Unit): CallPhoneData? {
        var msg = "PC调起APP拨号，"
        val userInfo = RequestManager.getUserInfo()
        val dialMsgBean = callPhoneData!!.dialMsgBean!!
        LogUtil.postLogPushServiceTopic(HandleLogEntity.EVENT_MESSAGE_PUSH_TAKE_PUBLIC_CALL, "PC调起拨号 it：$dialMsgBean," + dialMsgBean.call_id)

        //sql对象
        callPhoneData.sqlBean = SalesDynamicsModel()
        // A new model replaces any earlier sqlBean each time process runs.
        val sqlBean = callPhoneData.sqlBean!!
        sqlBean.callId = dialMsgBean.call_id
        sqlBean.callerType = dialMsgBean.caller_type
        sqlBean.callerId = dialMsgBean.caller_id.toString()
        sqlBean.name = dialMsgBean.name
        sqlBean.ext = dialMsgBean.ext ?: ""
        sqlBean.nameType = dialMsgBean.name_type
        // push_type 11 prefers number and 12 prefers middle_call_number. Each falls back to the
        // other only when the preferred value is an empty string. For example, type 12 with an
        // empty middle_call_number and a non-empty number stores number. A null preferred value
        // has a null length, so no fallback happens, and other push types leave phoneNumber unset.
        if (dialMsgBean.push_type == 11) {
            sqlBean.phoneNumber = dialMsgBean.number
            if (sqlBean.phoneNumber?.length == 0 && !dialMsgBean.middle_call_number.isNullOrEmpty()) {
                sqlBean.phoneNumber = dialMsgBean.middle_call_number
            }
        } else if (dialMsgBean.push_type == 12) {
            sqlBean.phoneNumber = dialMsgBean.middle_call_number
            if (sqlBean.phoneNumber?.length == 0 && !dialMsgBean.number.isNullOrEmpty()) {
                sqlBean.phoneNumber = dialMsgBean.number
            }
        }
        sqlBean.phoneType = dialMsgBean.phone_type
        sqlBean.isSetCallForwarding = dialMsgBean.transferCallState
        sqlBean.localNumber = if (TextUtils.isEmpty(dialMsgBean.mainNumber)) "" else dialMsgBean.mainNumber
        sqlBean.callMode = dialMsgBean.call_mode
        sqlBean.dialType = DIALTYPE_OUTGOING

        LogUtil.postLogPushServiceTopic(HandleLogEntity.EVENT_MESSAGE_PUSH_TAKE_PUBLIC_CALL, "PC调起拨号 mPushDataEvent：$callPhoneData," + dialMsgBean.call_id)

        // Permissions are requested through an activity, so without one the step ends here, before
        // any server call.
        val currentActivity = ActivityHolder.getInstance().topActivity
        if (currentActivity == null) {
            toast("调起失败,请确保app在前台")
            return null
        }

        //申请权限
        PermissionUtils.checkPermissions(currentActivity, arrayOf(CALL_PHONE, READ_PHONE_STATE, READ_CALL_LOG, PROCESS_OUTGOING_CALLS, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)) {
            // Only a grant goes on; a denial shows a toast and the chain stops.
            if (it) {
                //创建销售动态
                msg += "上传通话记录，呼出电话：${callPhoneData.sqlBean!!.phoneNumber}，"
                // relNumber is the message's own number, which can differ from sqlBean.phoneNumber
                // when push_type is 12.
                createDialLogs(msg, dialMsgBean.number, callPhoneData, listener)
            } else {
                toast("通话权限不足")
            }
        }
        return null
    }

    /**
     * @Description: 销售动态创建
     */
    private fun createDialLogs(msg: String, relNumber: String, callPhoneData: CallPhoneData, listener: (String, Int, String) -> Unit) {
        RequestManager.createDialLogs(callPhoneData.sqlBean!!, relNumber, listener) {
            // Shadows the parameter so that the text appended here stays local to this response.
            var msg = msg
            if (it != null) {
                val responseData = it.dial_log
                // A dial_log with zero id, caller_id, user_id and organization_id and a null
                // number counts as empty. The phone is then dialed directly from
                // sqlBean.phoneNumber, and the chain is not continued, so no database save
                // follows.
                if (responseData.id == 0L && responseData.caller_id == 0L && responseData.user_id == 0 && responseData.organization_id == 0 && responseData.number == null) {

                    callPhoneData.sqlBean?.phoneNumber?.let { phoneNumber -> callPhone(phoneNumber, InitContentProvider.application) }
                    return@createDialLogs
                }
                //创建销售动态成功，更新sql对象
                callPhoneData.sqlBean!!.itemId = responseData.id
                callPhoneData.sqlBean!!.createTime = System.currentTimeMillis()
                msg += "销售动态创建成功，动态：$responseData"
                LogUtil.postLogSalesDynamics(HandleLogEntity.EVENT_CREATE_SALES_DYNAMICS, callPhoneData.sqlBean!!.callId, msg)
                // Only a successful creation advances the chain, carrying itemId and createTime to
                // the next step.
                continueProcess(callPhoneData, listener)
            } else {
                msg += "销售动态创建失败，response为空"
                toast("销售动态创建失败")
                LogUtil.postLogSalesDynamics(HandleLogEntity.EVENT_CREATE_SALES_DYNAMICS, callPhoneData.sqlBean!!.callId, msg)
            }
        }
    }

    companion object {
        internal val KEY_CALL_PHONE_TYPE_PUSH = "key_take_call_by_push"
    }
}
