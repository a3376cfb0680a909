/*
 * Handles dial requests that arrive from a web page as JSON, either as a personal call (tellCall)
 * or a public call through a middle number (tellCallPublic). Each entry point parses the JSON into
 * CallPhoneBean and drops the request if the phone is not idle or another dial started within 2
 * seconds. It then asks for permissions, and either dials directly or hands a DialMsgBean to
 * RecordHelper. Outcomes go out as a TellCallUpdateEvent on EventBus and, when a callback exists,
 * through onExResult to the page. Both entry points share the dialingDebounce timestamp, and each
 * outcome of the permission check clears it.
 */
package com.dravozo.aike.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import com.dravozo.aike.AKApplication
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.CallPhoneBean
import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.entity.WebBackSuccess
import com.dravozo.aike.recording.RecordHelper
import com.dravozo.aike.recording.entities.databean.DialMsgBean
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent
import com.dravozo.aike.recording.utils.ShouldFollowUp
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.widget.CustomWebView
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class TellCallUtil {
    companion object {
        /**
         * Time in milliseconds of the last dial attempt that reached the debounce check; 0 means
         * no dial is pending, so the next check always passes.
         */
        private var dialingDebounce: Long = 0
        /**
         * Reports whether the previous attempt is under 2 seconds old, then records now as the new
         * attempt even when rejecting, so repeated taps keep extending the window.
         */
        fun isDialingDebounce(): Boolean {
            val nowMills = DateUtils.getInstance().nowMills
            // Example: a stamp of 10000 and now at 11500 gives 1500 ≤ 2000, so the call is
            // rejected. With taps at 10000, 11500 and 13000, the third compares against 11500 and
            // is rejected too.
            val isDebounce = (nowMills - dialingDebounce <= 2000) && dialingDebounce > 0
            if (isDebounce) {
                HandlePostLog.postLogBaseTopic(
                    HandleLogEntity.TOPIC_RECEIVE_H5_MSG, "re_tell_call",
                    "电话正在处理，请勿重复拨打，[拨号流程结束:${nowMills - dialingDebounce}，dialTime:${nowMills}, $dialingDebounce]"
                )
            }
            dialingDebounce = nowMills
            return isDebounce
        }

        /**
         * Because isDialingDebounce requires a stamp above 0, clearing it lets the next dial
         * through at once instead of waiting out the 2 seconds.
         */
        fun resetDialingDebounce() {
            dialingDebounce = 0
        }

        /**
         * 通话中
         */
        @SuppressLint("MissingPermission")
        fun isDaling(): Boolean {
            // Any state other than CALL_STATE_IDLE, meaning ringing or off-hook, counts as busy.
            val tm = AKApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return tm.callState != TelephonyManager.CALL_STATE_IDLE //返回true表示不是空闲状态，或是新来电
        }

        //拨打个人号码需要传递是否是批量拨打参数
        fun tellCall(context: Context, data: String, callback: CustomWebView.WVJBResponseCallback?) {
            // The batch hook runs before the busy and debounce checks, so it also fires for
            // requests that are later rejected.
            val tellCallBean = GsonUtil.getInstance().gsonToBean(data, CallPhoneBean::class.java)
            if (tellCallBean.isBath) {
                ShouldFollowUp.bathCallPhone()
            }
            // Logs the call state at arrival, together with call_id, before any rejection.
            HandlePostLog.postLogBaseTopic(
                HandleLogEntity.TOPIC_RECEIVE_H5_MSG,
                HandleLogEntity.EVENT_CALL_PUBLIC_PHONE, "tellCall，[通话中:${isDaling()}, ${tellCallBean.call_id}]"
            )
            // Starts as a failure with an empty message; the branches below change success and msg
            // on this same object before posting it, including inside the asynchronous callbacks.
            val bean = TellCallUpdateEvent(
                callId = tellCallBean.call_id,
                isPublic = false,
                success = false,
                failCode = 0,
                msg = "",
                dmf = false,
                number = ""
            )
            // The busy check comes before the debounce check, so a request rejected here does not
            // refresh the debounce timestamp. The page gets an EventBus event and a toast but no
            // callback reply.
            if (isDaling()) {
                bean.msg = "正在拨号中，请勿重复拨打"
                EventBus.getDefault().post(bean)
                toast("正在拨号中，请勿重复拨打")
                HandlePostLog.postLogBaseTopic(
                    HandleLogEntity.TOPIC_RECEIVE_H5_MSG, "re_tell_call",
                    "正在拨号中，请勿重复拨打，[通话中:${isDaling()}, ${tellCallBean.call_id}]"
                )
                return
            }
            // The timestamp has already been overwritten by the check, and this rejection posts
            // the event without a toast or callback reply.
            if (isDialingDebounce()) {
                bean.msg = "电话正在处理，请勿重复拨打"
                EventBus.getDefault().post(bean)
                return
            }
            // The lambda gets a single flag, and only a grant of all five permissions leads to a
            // dial.
            PermissionUtils.getInstance().checkPermissions(
                context,
                arrayOf(
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) { allGranted ->
                if (allGranted) {
                    HandlePostLog.postLogBaseTopic(
                        HandleLogEntity.TOPIC_RECEIVE_H5_MSG,
                        HandleLogEntity.EVENT_CALL_PHONE, data + "callCenter" + AppConfig.callCenter
                    )
                    // The callCenter flag chooses between routing through RecordHelper and dialing
                    // straight through callPhone.
                    if (AppConfig.callCenter) {
                        // An empty carousel_card_no becomes card 0; otherwise the string is parsed
                        // as an integer.
                        val cardNo = if (empty(tellCallBean.carousel_card_no)) 0
                        else Integer.parseInt(tellCallBean.carousel_card_no)
                        val number = tellCallBean.number
                        // Matches the formatted number as either 1 followed by 10 digits, such as
                        // 13812345678, or an optional bracketed area code starting with 0, then a
                        // 7–8 digit local part starting 2–9, then an optional extension. A null
                        // number fails at once.
                        val callPhoneMatch = number != null &&
                            regExpVerification(
                                formatSUH(number),
                                "^([1]\\d{10}|([\\(（]?0[0-9]{2,3}[）\\)]?[-]?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?)$"
                            )
                        // Second accepted shape: an optional 3–4 digit prefix with an optional
                        // hyphen, then 5–8 digits. For example, 0755-1234567 splits as 0755- plus
                        // seven digits.
                        val fixedPhoneMatch = number != null && regExpVerification(
                            formatSUH(number),
                            "^(\\d{3,4}|\\d{3,4}-|\\s)?\\d{5,8}$"
                        )
                        if (callPhoneMatch || fixedPhoneMatch) {
                            // Passes 11 as the third argument here, where tellCallPublic passes
                            // 12, together with the parsed card number.
                            RecordHelper.getInstance().handleDialMsg(
                                copyFrom(
                                    DialMsgBean(),
                                    tellCallBean,
                                    11,
                                    cardNo
                                )
                            ) { step, code, msg ->
                                if (step == "CreateModel") {
                                    // Only the step named CreateModel counts as success; every
                                    // other step goes to the failure branch.
                                    bean.success = true
                                    EventBus.getDefault().post(bean)
                                    resetDialingDebounce()
                                    // The page reply waits 2 seconds and is delivered on the main
                                    // thread. Its result flag is 1 only when code is 200, so a
                                    // CreateModel step with another code still sends
                                    // WebBackSuccess but with 0.
                                    Observable.timer(2, TimeUnit.SECONDS)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                            {
                                                if (callback != null) onExResult(
                                                    callback,
                                                    WebBackSuccess(
                                                        WebBackBean(
                                                            msg,
                                                            if (code == 200) 1 else 0
                                                        )
                                                    )
                                                )
                                            },
                                            { Logger.e("拨打电话,回调H5错误") }
                                        )
                                } else {
                                    // Failure clears the debounce so the user can retry
                                    // immediately, and sends WebBackError with a fixed message
                                    // instead of RecordHelper's msg.
                                    resetDialingDebounce()
                                    HandlePostLog.postLogBaseTopic(
                                        HandleLogEntity.TOPIC_RECEIVE_H5_MSG, "tell_call_handleDialMsg_fail",
                                        "处理拨号失败code:${step}，code:${code},msg:${msg}]"
                                    )
                                    bean.msg = "处理拨号失败"
                                    EventBus.getDefault().post(bean)
                                    if (callback != null) onExResult(
                                        callback,
                                        WebBackError(
                                            WebBackBean(
                                                "处理拨号失败",
                                                0
                                            )
                                        )
                                    )
                                }
                            }
                        } else {
                            // A number matching neither pattern never reaches RecordHelper; the
                            // debounce is cleared and the error goes to toast, EventBus and page.
                            resetDialingDebounce()
                            toast("被叫号码格式错误")
                            bean.msg = "被叫号码格式错误"
                            EventBus.getDefault().post(bean)
                            if (callback != null) onExResult(
                                callback,
                                WebBackError(
                                    WebBackBean(
                                        "被叫号码格式错误",
                                        0
                                    )
                                )
                            )
                        }
                    } else {
                        // Success is reported as soon as callPhone returns, without checking
                        // whether the call was placed. The page reply is still delayed 2 seconds.
                        callPhone(tellCallBean.number, context)
                        bean.success = true
                        EventBus.getDefault().post(bean)
                        resetDialingDebounce()
                        Observable.timer(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                if (callback != null) onExResult(
                                    callback,
                                    WebBackSuccess(
                                        WebBackBean(
                                            "拨打电话成功",
                                            1
                                        )
                                    )
                                )
                            }, { Logger.e("拨打电话,回调H5错误,error:${it.message}") })
                    }
                } else {
                    // A denied permission clears the debounce and reports the failure on all three
                    // channels: event, toast and page.
                    resetDialingDebounce()
                    bean.msg = "获取拨打电话权限失败"
                    EventBus.getDefault().post(bean)
                    toast("获取拨打电话权限失败")
                    if (callback != null) onExResult(
                        callback,
                        WebBackError(WebBackBean("获取拨打电话权限失败", 0))
                    )
                }
            }
        }

        /**
         * 拨打公费电话
         */
        fun tellCallPublic(context: Context, data: String, callback: CustomWebView.WVJBResponseCallback?) {
            // Unlike tellCall, this path skips the batch hook, and its busy and debounce
            // rejections post no event and send no page reply.
            val tellCallBean = GsonUtil.getInstance().gsonToBean(data, CallPhoneBean::class.java)
            HandlePostLog.postLogBaseTopic(
                HandleLogEntity.TOPIC_RECEIVE_H5_MSG,
                HandleLogEntity.EVENT_CALL_PUBLIC_PHONE, "tellCallPublic，[通话中:${isDaling()}, ${tellCallBean.call_id}]"
            )
            // A busy phone only shows a toast and leaves the debounce timestamp untouched.
            if (isDaling()) {
                toast("正在拨号中，请勿重复拨打")
                return
            }
            // The debounce check has already stored the new time; this rejection is only logged.
            if (isDialingDebounce()) {
                HandlePostLog.postLogBaseTopic(
                    HandleLogEntity.TOPIC_RECEIVE_H5_MSG, "re_tell_call",
                    "tellCallPublic正在拨号中，请勿重复拨打，[通话中:${isDaling()}, ${tellCallBean.call_id}]"
                )
                return
            }
            // Built only after both checks pass, with isPublic true so receivers can tell it apart
            // from personal calls.
            val bean = TellCallUpdateEvent(
                callId = tellCallBean.call_id,
                isPublic = true,
                success = false,
                failCode = 0,
                msg = "",
                dmf = false,
                number = ""
            )
            PermissionUtils.getInstance().checkPermissions(
                context,
                arrayOf(
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) { allGranted ->
                if (allGranted) {
                    HandlePostLog.postLogBaseTopic(
                        HandleLogEntity.TOPIC_RECEIVE_H5_MSG,
                        HandleLogEntity.EVENT_CALL_PUBLIC_PHONE, data
                    )
                    // An empty carousel_card_no maps to 0, the same as in tellCall.
                    val cardNo = if (empty(tellCallBean.carousel_card_no)) 0
                    else Integer.parseInt(tellCallBean.carousel_card_no)
                    // A public call needs middle_call_number to be non-empty before the callee
                    // number is even checked.
                    if (!empty(tellCallBean.middle_call_number)) {
                        // Uses the same two patterns as tellCall to validate the callee number.
                        val callPhoneMatch =
                            regExpVerification(
                                tellCallBean.number?.let { formatSUH(it) },
                                "^([1]\\d{10}|([\\(（]?0[0-9]{2,3}[）\\)]?[-]?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?)$"
                            )
                        val fixedPhoneMatch = regExpVerification(
                            formatSUH(tellCallBean.number),
                            "^(\\d{3,4}|\\d{3,4}-|\\s)?\\d{5,8}$"
                        )
                        if (callPhoneMatch || fixedPhoneMatch) {
                            // Passes 12 where tellCall passes 11.
                            RecordHelper.getInstance().handleDialMsg(
                                copyFrom(
                                    DialMsgBean(),
                                    tellCallBean,
                                    12,
                                    cardNo
                                )
                            ) { step, code, msg ->
                                if (step == "CreateModel") {
                                    // The page message is prefixed with 小号, and the 1/0 flag again
                                    // depends on code being 200.
                                    bean.success = true
                                    EventBus.getDefault().post(bean)
                                    resetDialingDebounce()
                                    Observable.timer(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({
                                            if (callback != null) onExResult(
                                                callback,
                                                WebBackSuccess(
                                                    WebBackBean(
                                                        "小号，$msg",
                                                        if (code == 200) 1 else 0
                                                    )
                                                )
                                            )
                                        }, {
                                            Logger.e("拨打公费电话,回调H5错误,error:${it.message}")
                                        })
                                } else {
                                    // Failure forwards RecordHelper's own msg in the event, but
                                    // sends no callback reply to the page.
                                    bean.msg = msg
                                    EventBus.getDefault().post(bean)
                                    resetDialingDebounce()
                                    HandlePostLog.postLogBaseTopic(
                                        HandleLogEntity.TOPIC_RECEIVE_H5_MSG, "tell_call_handleDialMsg_fail",
                                        "public_处理拨号失败code:${step}，code:${code},msg:${msg}]"
                                    )
                                }
                            }
                        } else {
                            // The event carries the format error text, while the page receives the
                            // generic 拨打小号电话失败 message.
                            bean.msg = "被叫号码格式错误"
                            EventBus.getDefault().post(bean)
                            toast("被叫号码格式错误")
                            if (callback != null) onExResult(callback, WebBackError(WebBackBean("拨打小号电话失败", 0)))
                            resetDialingDebounce()
                        }
                    } else {
                        // An empty middle number fails before any dial attempt, and the debounce
                        // is cleared so a corrected request can follow at once.
                        bean.msg = "拨打小号电话失败,中间号为空"
                        EventBus.getDefault().post(bean)
                        if (callback != null) onExResult(callback, WebBackError(WebBackBean("拨打小号电话失败", 0)))
                        resetDialingDebounce()
                    }
                } else {
                    // A denied permission posts the event and a toast, then clears the debounce;
                    // no callback reply is sent here.
                    bean.msg = "获取拨打电话权限失败"
                    EventBus.getDefault().post(bean)
                    toast("获取拨打电话权限失败")
                    resetDialingDebounce()
                }
            }
        }
    }
}
