/*
 * Looks up the record linked to a phone number and opens a page for writing a follow-up on it.
 * requestFriedDataForHangUpWriteFollowUp fetches a ResponseFloatInfo on the io scheduler and
 * handles the result on the main thread. If the phone is non-empty and the AppConfig switch is on,
 * skipWriteFollowUp builds the page URL and either starts MainActivity with it or hands it to
 * RNNative, depending on RNNative.getAppSpeed(). Errors and a disabled switch are only logged
 * through HandlePostLog. Callers share one instance held by the companion.
 */
package com.dravozo.aike.widget

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import com.dravozo.aike.AKApplication
import com.dravozo.aike.activity.MainActivity
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.ResponseFloatInfo
import com.dravozo.aike.lxytool.empty
import com.dravozo.aike.network.BaseSubscriber
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.rn.RNNative
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode

class HangUpWriteFollowUpByFloatScreen {

    companion object {
        /**
         * A synchronized lazy makes sure that only one instance is created, even on first access
         * from several threads.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HangUpWriteFollowUpByFloatScreen() }
        /**
         * The property getter already takes the JVM name getInstance, so this function needs a
         * different JVM name to avoid a signature clash.
         */
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }

    /**
     * The returned Disposable is not kept, so the request can't be cancelled from here and always
     * runs until it succeeds or fails.
     */
    @SuppressLint("CheckResult")
    fun requestFriedDataForHangUpWriteFollowUp(phoneNumber: String) {
        NetWorkUtil.getInstance().initRetrofitCrm().getFloatInfo(phoneNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<ResponseFloatInfo>() {
                    override fun onStart(d: Disposable) {
                    }

                    override fun onSuccess(code: Int, response: ResponseFloatInfo?) {
                        // A null response or an empty phone ends the flow with nothing opened and
                        // nothing logged.
                        if (response != null && !response.phone.empty()) {
                            // Comparing with true means a null switch state counts as off.
                            if (AppConfig.geCallHangUpWriteFollowUpState() == true) {
                                skipWriteFollowUp(response)
                            } else {
                                HandlePostLog.postLogBaseTopic("writefollowup", "writefollowup", "挂断写跟进开关未开启")
                            }
                        }
                    }

                    override fun onError(code: Int, message: String) {
                        HandlePostLog.postLogBaseTopic("writefollowup", "writefollowup", "onError：$message")
                    }

                    override fun onFinish() {
                    }
                })
    }


    private fun skipWriteFollowUp(response: ResponseFloatInfo) {

        val context = AKApplication.getInstance().applicationContext
        val idleLinkUrl = getCallIdleFollowUpUrl(response)

        //跳转页面
        val appSpeed = RNNative.getAppSpeed()
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        if (!appSpeed) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("url", idleLinkUrl)
            intent.putExtra("flag", "android.intent.action.CUSTOM_NOTIFICATION")
            context?.startActivity(intent)
        } else {
            RNNative.linkH5Static(idleLinkUrl, null)
        }
    }

    private fun getCallIdleFollowUpUrl(response: ResponseFloatInfo): String {
        // Customer and Lead use entity_id and entity_name. Contact puts the customer's id and name
        // first and passes its own id and name as contactId and contactBusinessName. Any other
        // class gives an empty path, so only the base is returned. Uri.encode keeps names such as
        // "A&B" (sent as "A%26B") from breaking the query.
        val path = when (response.entity_class) {
            "Customer" -> {
                val entityNameEnc = Uri.encode(response.entity_name)
                "/#/write-follow?id=${response.entity_id}&isRnIn=${RNNative.getAppSpeed()}&businessName=$entityNameEnc&notClick=true&loggableType=Customer&isVisible=${response.is_visible}"
            }
            "Lead" -> {
                val entityNameEnc = Uri.encode(response.entity_name)
                "/#/write-follow?id=${response.entity_id}&isRnIn=${RNNative.getAppSpeed()}&notClick=true&businessName=$entityNameEnc&loggableType=Lead&isVisible=${response.is_visible}"
            }
            "Contact" -> {
                val entityNameEnc = Uri.encode(response.entity_name)
                val customerNameEnc = Uri.encode(response.customer_name)
                "/#/write-follow?id=${response.customer_id}&isRnIn=${RNNative.getAppSpeed()}&businessName=$customerNameEnc&contactId=${response.entity_id}&contactBusinessName=$entityNameEnc&notClick=true&contactNotClick=true&loggableType=Contact&isVisible=${response.is_visible}"
            }
            else -> ""
        }
        // Base of the hybrid page without the trailing "index.html"
        return NetWorkConfig.hybridUrl.substring(0, NetWorkConfig.hybridUrl.lastIndexOf("index.html")) + path
    }


}
