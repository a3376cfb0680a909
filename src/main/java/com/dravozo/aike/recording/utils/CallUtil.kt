/*
 * Uses the device call log to decide whether a recorded call was connected, then acts on the
 * result. getCallDuration queries calls of the given type for the model's number, newest first,
 * and scans those dated since the model was created. A usable entry fills in duration and alias; a
 * positive duration marks the call connected, claims the log entry for this call id in shared
 * preferences and passes the SIM column to updateLocalCallNumber. That method picks the stored
 * local number for the SIM slot and reports the call as connected. A call with no positive
 * duration is deleted from local storage.
 */
package com.dravozo.aike.recording.utils

import android.content.Context
import android.database.Cursor
import android.provider.CallLog
import android.telephony.SubscriptionManager
import android.text.TextUtils
import com.dravozo.aike.lxytool.ActivityHolder
import com.dravozo.aike.lxytool.CoroutineExceptionHandler
import com.dravozo.aike.lxytool.DateUtils
import com.dravozo.aike.lxytool.formatSUHB
import com.dravozo.aike.recording.cosnt.HandleLogEntity
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.network.interfacerequest.RequestManager
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @Description 通话记录查询
 */
object CallUtil {

    /**
     * 获取通话时长
     */
    fun getCallDuration(model: SalesDynamicsModel, callsTYPE: String): Boolean {
        val modleId = model.callId
        var isTrueCall = false
        val resolver = InitContentProvider.application.contentResolver
        var formatPhoneNum = (model.phoneNumber).formatSUHB()
        // With call forwarding set, the log is searched by the local number instead of the called
        // number.
        if (model.isSetCallForwarding) {
            formatPhoneNum = model.localNumber.formatSUHB()
        }
        LogUtil.postLogSalesDynamics(HandleLogEntity.EVENT_GET_RE_CALL_DURATION, modleId, "[判断是否接通]开始获取通话时长，formatPhoneNum：" + formatPhoneNum +"  mDateTime:"+DateUtils.getInstance().nowDate +"  createTime:"+model.createTime)
        //判断SIM1或者SIM2的来电去电状态，没有simid列时改用subscription_id
        val mLastCursor: Cursor? = try {
            resolver.query(
                CallLog.Calls.CONTENT_URI,
                arrayOf(
                        CallLog.Calls.NUMBER,
                        CallLog.Calls.DURATION,
                        CallLog.Calls.DATE,
                        "simid",
                        CallLog.Calls.CACHED_NAME)
                ,
                "number =? and type =? ",
                arrayOf(formatPhoneNum, callsTYPE),
                "date DESC"
            )
        } catch (e: Exception) {
            // This fallback query is not inside a try, so an exception it throws leaves the
            // method.
            resolver.query(
                CallLog.Calls.CONTENT_URI,
                arrayOf(
                        CallLog.Calls.NUMBER,
                        CallLog.Calls.DURATION,
                        CallLog.Calls.DATE,
                        "subscription_id",
                        CallLog.Calls.CACHED_NAME)
                ,
                "number =? and type =? ",
                arrayOf(formatPhoneNum, callsTYPE),
                "date DESC"
            )
        }
        try {
            LogUtil.postLogSalesDynamics(HandleLogEntity.EVENT_GET_RE_CALL_DURATION, modleId, "[判断是否接通]获取通话记录游标，mLastCursor:[" + (mLastCursor?.count ?: "无数据") + "]")

            if (mLastCursor != null) {
                LogUtil.d("查询通讯录：遍历号码和呼叫类型查询到的结果," + model.callId);
                //遍历查询到的通话记录
                while (mLastCursor.moveToNext()) {
                    val number = mLastCursor.getString(mLastCursor.getColumnIndex(CallLog.Calls.NUMBER))
                    val mDateTime = mLastCursor.getLong(mLastCursor.getColumnIndex(CallLog.Calls.DATE))
                    // Rows are sorted newest first, so the first row older than createTime ends
                    // the scan: every row after it is older still.
                    if (model.createTime > mDateTime) {
                        break
                    }
                    // A row dated after the current time is logged and skipped.
                    if (model.createTime <= mDateTime && mDateTime <= System.currentTimeMillis()) {
                        LogUtil.postLogSalesDynamics(HandleLogEntity.EVENT_GET_RE_CALL_DURATION, modleId, "[判断是否接通]原始通话记录时间[号码：" + model.phoneNumber + "]：" + DateUtils.getInstance().millis2String(mDateTime) + " 通话时长：" + mLastCursor.getInt(mLastCursor.getColumnIndex(CallLog.Calls.DURATION)) +"，modleId："+modleId)
                    } else {
                        LogUtil.d("$number，通话记录时长：$mDateTime,创建时长${model.createTime}，当前时间${System.currentTimeMillis()}，modleId:${model.callId}")
                        continue
                    }
                    //通话时间
                    val duration = mLastCursor.getInt(mLastCursor.getColumnIndex(CallLog.Calls.DURATION))
                    val cachedName = mLastCursor.getString(mLastCursor.getColumnIndex(CallLog.Calls.CACHED_NAME))
                    var name = cachedName
                    if (name == null) {
                        name = ""
                    }
                    // The key identifies one log entry by number, date, duration and cached name.
                    // For example, number 123, date 1000, duration 5 and no cached name give
                    // "CALL-12310005null".
                    val callLogKey = "CALL-" + number + mDateTime + duration + cachedName
                    val value = SharedPrefsUtils(InitContentProvider.application).getString(callLogKey)
                    // If the stored value is empty or equals this call id, the entry is used; a
                    // value holding another call id ends the scan.
                    if (value == "" || value == model.callId){
                        // The scan does not stop after a usable row, so each older qualifying row
                        // overwrites duration and alias. isTrueCall stays true once any row had a
                        // positive duration.
                        model.duration = duration
                        model.contactAlias = name
                        LogUtil.postLogSalesDynamics(
                            HandleLogEntity.EVENT_GET_RE_CALL_DURATION, modleId,
                            "[重传] 获取用户通话时长：" +
                                    "被叫电话号码：${model.phoneNumber}"+
                                    "主叫电话号码：${model.localNumber}"+
                                    "，联系人别名：${if (TextUtils.isEmpty(name)) "未知" else name}" +
                                    "，通话时长：${duration}" +
                                    "，通话时长[model]：${model.duration}" +
                                    "，通话结束时间：${model.endTime}" +
                                    "，通话记录日期：${DateUtils.getInstance().nowString}")
                        if (duration > 0) {
                            isTrueCall = true
                            model.phoneTalkingTime = System.currentTimeMillis()
                            // Claims the entry for this call id, stored with a time six hours
                            // (21,600,000 ms) ahead of now.
                            SharedPrefsUtils(InitContentProvider.application).put(callLogKey, modleId, System.currentTimeMillis() + 6 * 60 * 60 * 1000)
                            isTrueCall = true
                        }
                        var phoneNumberId = 0
                        try {
                            // If reading "simid" throws, the subscription_id column is read
                            // instead; a throw there reaches the outer catch.
                            phoneNumberId = mLastCursor?.getInt(mLastCursor.getColumnIndex("simid")) ?: 0
                        } catch (e: Exception) {
                            phoneNumberId = mLastCursor?.getInt(mLastCursor.getColumnIndex("subscription_id")) ?: 0
                        }
                        // Only a connected call (duration > 0) is reported with its SIM's number.
                        if (duration > 0) updateLocalCallNumber(model, phoneNumberId)
                    }else{
                        break
                    }
                }
            }
        } catch (e: Exception) {
            // If isTrueCall was already set before the exception, it is only logged, and the
            // connected path below still runs.
            LogUtil.postLogSalesDynamics(HandleLogEntity.EVENT_GET_RE_CALL_DURATION, modleId, "[重传]获取通话时长发生异常，msg:[" + e.message + "]")
            // Unread, the call is neither connected nor unanswered: the stored record stays.
            if (!isTrueCall) return false
        } finally {
            // The cursor is closed on every path, including the early return from the catch.
            mLastCursor?.close()
        }
        if (isTrueCall) { // 接通
            LogUtil.postLogSalesDynamics(HandleLogEntity.EVENT_GET_RE_CALL_DURATION, modleId, "通讯录时长大于0,接通")
            updateIsConnected(model)
        } else { //未接通
            // Any call with no positive duration found in a read call log is removed from local
            // storage.
            SalesDynamicsManager.getInstance().deleteDateByDate(model)
            LogUtil.postLogSalesDynamics(HandleLogEntity.EVENT_GET_RE_CALL_DURATION, modleId, "通讯录时长不大于0,未接通")
        }
        return isTrueCall
    }


    fun updateIsConnected(model: SalesDynamicsModel) {
        // The request runs on GlobalScope, so this returns before it completes.
        GlobalScope.launch(CoroutineExceptionHandler.commonHandler) {
            RequestManager.updateIsConnected(model,0,0,false)
        }
    }

    /**
     * Turns the call-log SIM value into a slot index and sets model.localCallNumber from the
     * number stored for that slot before reporting the call as connected.
     */
    fun updateLocalCallNumber(model: SalesDynamicsModel, phoneNumberId: Int) {

        //获取SIM卡信息
        var phoneNumberId = phoneNumberId
        // Values 0 and 1 are used as slot indexes directly. Any other value is taken as a
        // subscription id and replaced by the list position of the active subscription with that
        // id; for example, id 3 at position 1 gives slot 1. If nothing matches, the raw id is
        // kept.
        if (phoneNumberId != 0 && phoneNumberId != 1) {
            //获取手机的上下文对象
            var activity = ActivityHolder.getInstance().topActivity
            // With no top activity, no local number is set and no report is sent from here.
            if (activity == null) return
            var tempPhoneNumberId = phoneNumberId
            //最终拿到的是多张SIM卡的集合。
            val list = (activity.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager).activeSubscriptionInfoList
            if (list != null && list.isNotEmpty()) {
                for (i in list.indices) {
                    val subscriptionInfo = list[i]
                    if (subscriptionInfo.subscriptionId == phoneNumberId) {
                        tempPhoneNumberId = i
                    }
                }
            }
            phoneNumberId = tempPhoneNumberId
        }
        LogUtil.d("通话的卡槽(0或1)为:" + phoneNumberId)
        GlobalScope.launch(CoroutineExceptionHandler.commonHandler) {
            var localPhone = RecordingSPUtils.getInstance().getStringSp("key_local_call_number1")
            // Slot 1 uses the second stored number; every other value, including an unmatched
            // subscription id, uses the first.
            if (phoneNumberId  ==1 ){
                localPhone = RecordingSPUtils.getInstance().getStringSp("key_local_call_number2")
            }
            model.localCallNumber = localPhone
            // A connected call is therefore reported both here and by getCallDuration after its
            // scan.
            updateIsConnected(model)
        }

    }
}
