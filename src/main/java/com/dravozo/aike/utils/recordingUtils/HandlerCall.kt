/*
 * Registers an incoming call with the CRM backend by turning a SalesDynamicsModel into a dial-log
 * request and sending it through NetWorkUtil's Retrofit client. The request runs on the IO
 * scheduler, and its result arrives on the Android main thread. When the response body is
 * non-null, the server's dial-log id is stored in the model's itemId before the caller's callback
 * receives the model. Every outcome is appended to one message string and posted to the remote
 * log.
 */
package com.dravozo.aike.utils.recordingUtils

import com.dravozo.aike.network.BaseSubscriber
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.network.interfacerequest.request.RequestCreateDialog
import com.dravozo.aike.recording.network.interfacerequest.response.ResponseCreateDialLog
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 处理通话流水，目前都是新增
 */
class HandlerCall {

   fun handlerCreateIncomingCallModel(
      model: SalesDynamicsModel,
      onCreateDialLog: (SalesDynamicsModel) -> Unit
   ) {
      // Shared by the subscriber callbacks below; each appends its outcome to this prefix before
      // posting it.
      var msg =
         "上传通话记录，呼入电话：${model.phoneNumber}，"
      // Start and end times are sent empty. phone_type depends only on length, so an 11-digit
      // number gets the mobile label and a 10-digit one gets the landline label.
      val request = RequestCreateDialog(
         RequestCreateDialog.DialLog(
            ext = model.ext,
            contact_id = model.callId,
            caller_type = model.callerType,
            caller_id = model.callerId,
            start_time = "",
            end_time = "",
            phone_number = model.phoneNumber,
            dial_type = model.dialType,
            phone_type = if (model.phoneNumber.length > 10) "手机" else "电话",
            call_mode = model.callMode
         )
      )
      NetWorkUtil.instance.initRetrofitCrm()
         .createDialLogs(request)
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(object : BaseSubscriber<ResponseCreateDialLog>() {
            override fun onStart(d: Disposable) {}
            override fun onSuccess(code: Int, response: ResponseCreateDialLog?) {
               if (response != null) {
                  LogUtil.d("创建呼入通话流水::${model.phoneNumber}")
                  val dialLog = response.dial_log
                  // Set before the callback so the caller receives the model carrying the server
                  // id.
                  model.itemId = dialLog.id
                  HandlePostLog.postLogSalesDynamics(
                     HandleLogEntity.EVENT_CREATE_SALES_DYNAMICS,
                     model.callId,
                     "保存呼入通话流水到本地数据库,通话条目id:${model.itemId}"
                  )
                  msg += "销售动态创建成功，动态：$dialLog"
                  // Runs only when a response body exists; null responses and errors never reach
                  // the callback.
                  onCreateDialLog.invoke(model)
               } else {
                  msg += "销售动态创建失败，response为空"
               }
               Logger.d(msg)
               HandlePostLog.postLogSalesDynamics(
                  HandleLogEntity.EVENT_CREATE_SALES_DYNAMICS,
                  model.callId,
                  msg
               )
            }

            override fun onError(code: Int, message: String) {
               // Unlike the success path, this outcome is posted to the remote log but not passed
               // to Logger.
               msg += "销售动态创建失败：code = $code, message = $message"
               HandlePostLog.postLogSalesDynamics(
                  HandleLogEntity.EVENT_CREATE_SALES_DYNAMICS,
                  model.callId,
                  msg
               )
            }

            override fun onFinish() {}
         })
   }
}
