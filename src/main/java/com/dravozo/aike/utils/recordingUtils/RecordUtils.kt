/*
 * Looks up the system call-log entry matching a sales call and copies its duration and cached
 * contact name into the SalesDynamicsModel. getCallDuration chooses the number to match and asks
 * getCurrentDialogCursor for the newest matching row. If none is found, it sleeps four seconds and
 * queries once more, then writes the results and posts a remote log entry. getCurrentDialogCursor
 * filters by start time, number and call direction and returns at most one row. One shared
 * instance is reached through instance.
 */
package com.dravozo.aike.utils.recordingUtils

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.provider.CallLog
import android.text.TextUtils
import com.dravozo.aike.lxytool.formatSUHB
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.utils.DateUtils
import com.dravozo.aike.utils.Rom
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.orhanobut.logger.Logger

class RecordUtils {

   companion object {
      /**
       * The holder object is initialized once by the JVM, on first access.
       */
      val instance = SingletonHolder.holder
   }

   private object SingletonHolder {
      val holder = RecordUtils()
   }


   /**
    * Returns the same model it was given. When no row is found, the alias becomes empty and the
    * duration 0. If an exception is thrown before those assignments, the model comes back
    * unchanged.
    */
   @SuppressLint("MissingPermission")
   fun getCallDuration(context: Context, model: SalesDynamicsModel): SalesDynamicsModel {
      var cursor: Cursor? = null
      var name = ""
      var duration = 0
      var callTime = 0L
      val callId= model.callId
      try {
         //解析号码
         val formatPhoneNum = if (model.isSetCallForwarding) formatSUHB(model.localNumber) else formatSUHB(model.phoneNumber)
         cursor = getCurrentDialogCursor(context, formatPhoneNum, model.createTime, model)
         HandlePostLog.postLogSalesDynamics(HandleLogEntity.EVENT_GET_CALL_DURATION,callId,"获取通话记录游标，cursor:[${cursor?.count ?: "无数据"}],formatPhoneNum:${formatPhoneNum},createTime:${model.createTime}")
         if (cursor != null && cursor.moveToFirst()) {
            callTime = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE))
            HandlePostLog.postLogSalesDynamics(HandleLogEntity.EVENT_GET_CALL_DURATION,callId,"原始通话记录" + "[被叫号码：${formatSUHB(model.phoneNumber)} ,主叫号码：${if (model.localNumber != null) formatSUHB(model.localNumber) else null}]：${DateUtils.instance.millis2String(callTime)} 通话时长：${cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION))}")
            duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION))
            name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)) ?: ""
         }else{
            // Blocks the calling thread for 4000 ms, closes the empty cursor and repeats the
            // identical query once. A second miss leaves name and duration at their defaults.
            Thread.sleep(4000)
            //再次获取一遍系统通话记录
            cursor?.close()
            cursor = getCurrentDialogCursor(context, formatPhoneNum, model.createTime, model)
            if (cursor != null && cursor.moveToFirst()) {
               callTime = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE))
               duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION))
               name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)) ?: ""
            }
         }
         model.contactAlias = name
         model.duration = duration
         // A non-null but empty cursor takes the second branch, so its message reports duration 0
         // and an unknown alias.
         val msg =
            if (cursor == null){
               "获取用户通话时长未查询到通话记录，被叫号码：${model.phoneNumber}，被叫格式化号码：${formatPhoneNum}，主叫号码：${model.localNumber}"
            }else{
               "获取用户通话时长" +
               "：被叫号码：${model.phoneNumber}，" +
               "被叫格式化号码：${formatPhoneNum}，" +
               "主叫号码：${model.localNumber}，" +
               "联系人别名：${if (TextUtils.isEmpty(name)) "未知" else name}，" +
               "通话时长：${duration}，" +
               "通话时长[model]：${model.duration}，" +
               "通话记录日期：${DateUtils.instance.millis2String(callTime)}"
            }

         Logger.d(msg)
         HandlePostLog.postLogSalesDynamics(HandleLogEntity.EVENT_GET_CALL_DURATION,callId,msg)
      } catch (e: Exception) {
         HandlePostLog.postLogSalesDynamics(HandleLogEntity.EVENT_GET_CALL_DURATION,callId,"获取通话时长发生异常，msg:[${e.message}]")

      } finally {
         // Closes whichever cursor is current, including the one from the retry.
         cursor?.close()
      }
      return model

   }


   /**
    * 通过呼叫信息获取通话记录
    * @param context Context
    * @param formatPhoneNum String
    * @param createTime Long
    * @param model SalesDynamicsModel
    * @return Cursor?
    */
   @SuppressLint("MissingPermission")
   fun getCurrentDialogCursor(
      context: Context,
      formatPhoneNum: String,
      createTime: Long,
      model: SalesDynamicsModel
   ): Cursor? {
      // Placeholders are bound in order: createTime as the lower bound on DATE, then the number,
      // then the call type.
      val selection = CallLog.Calls.DATE + " >=? and " + CallLog.Calls.NUMBER + " =? and " + CallLog.Calls.TYPE + " =? "
      //优化：仅查询上一次通话记录
      val sortOrder = CallLog.Calls.DATE + " DESC LIMIT 1" // 按日期排序
      // For example, "outgoing" binds CallLog's OUTGOING_TYPE as text; any value other than the
      // two listed binds an empty string.
      val dialType =
         if (model.dialType == "outgoing") {
            CallLog.Calls.OUTGOING_TYPE.toString()
         } else if (model.dialType == "incoming") {
            CallLog.Calls.INCOMING_TYPE.toString()
         } else {
            ""
         }
      // Below Android 10 and off HarmonyOS, LIMIT 1 goes in the sort order. Otherwise the same
      // one-row limit goes in limit and offset query parameters on the Uri, with a plain DATE DESC
      // sort.
      return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !Rom.isHarmonyOs()) {
         context.contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            arrayOf(
               CallLog.Calls.NUMBER,
               CallLog.Calls.DURATION,
               CallLog.Calls.DATE,
               CallLog.Calls.CACHED_NAME
            ),
            selection,
            arrayOf(createTime.toString(), formatPhoneNum,dialType),
            sortOrder
         )
      } else {
         //新版本不支持在排序中写 LIMIT，改用 Uri 参数限制条数
         context.contentResolver.query(
            CallLog.Calls.CONTENT_URI.buildUpon()
               .appendQueryParameter("limit", "1")
               .appendQueryParameter("offset", "0")
               .build(),
            arrayOf(
               CallLog.Calls.NUMBER,
               CallLog.Calls.DURATION,
               CallLog.Calls.DATE,
               CallLog.Calls.CACHED_NAME
            ),
            selection,
            arrayOf(createTime.toString(), formatPhoneNum,dialType),
            CallLog.Calls.DATE + " DESC"
         )
      }
   }

}
