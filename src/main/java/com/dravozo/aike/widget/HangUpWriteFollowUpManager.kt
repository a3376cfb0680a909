/*
 * Opens a write-follow-up page after a call hangs up, for the lead, customer or contact linked to
 * the call's sales-dynamics record. popupCallHangUpFollowUp checks the state stored in
 * ShouldFollowUp and the AppConfig switch, then loads the record after a 500 ms delay.
 * requestFriedDataForHangUpWriteFollowUp sends the record to one of several CRM detail requests,
 * chosen by its nameType. Some contact and customer paths also check the customer-common settings
 * before going on. Each successful path ends in skipWriteFollowUp, which builds the page URL with
 * getCallIdleFollowUpUrl and opens it in the React Native layer or in MainActivity. Calls are made
 * through the companion's lazily created single instance.
 */
package com.dravozo.aike.widget

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.dravozo.aike.AKApplication
import com.dravozo.aike.activity.MainActivity
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.ContactsFollowUpInfo
import com.dravozo.aike.entity.ContactsGongHaiFollowUpInfo
import com.dravozo.aike.entity.CustomFollowUpInfo
import com.dravozo.aike.entity.CustomerCommonsInfo
import com.dravozo.aike.network.BaseSubscriber
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.callphone.callphoneprocess.DialLogsProcess
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.utils.ShouldFollowUp
import com.dravozo.aike.rn.RNNative
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

/**
 * Holds no fields of its own; all state it reads lives in ShouldFollowUp, AppConfig, RNNative and
 * NetWorkConfig.
 */
class HangUpWriteFollowUpManager {


    /**
     * Entry point after hang-up. It returns silently when the stored sales-dynamics id is 0, when
     * the stored phone number is empty, or when the switch is not exactly true (a null switch
     * counts as off).
     */
    fun popupCallHangUpFollowUp() {
        val id = ShouldFollowUp.getSalesDynamicsId()
        if (id == 0L) {
            return
        }
        if (TextUtils.isEmpty(ShouldFollowUp.getFollowUpPhoneNumber())) {
            return
        }

        if (AppConfig.geCallHangUpWriteFollowUpState() != true) {
            return
        }


        // The stored id is cleared before the delayed lookup starts. A second call made before the
        // timer fires then finds 0 and returns, so one record produces at most one popup.
        ShouldFollowUp.setSalesDynamicsId(0)
        // Waits 500 ms, then looks the record up by the captured id. The result and any error are
        // delivered on the Android main thread, because the callbacks below touch UI-launching
        // code.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .map { SalesDynamicsManager.getInstance().getDateById(id) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // A null record means the lookup found nothing for this id; only a log
                            // is posted and no page opens.
                            if (it != null) {
                                // Records whose phoneType equals
                                // DialLogsProcess.KEY_CALL_PHONE_TYPE_PUSH are skipped with no
                                // page and no log.
                                if (TextUtils.equals(
                                                it.phoneType,
                                                DialLogsProcess.KEY_CALL_PHONE_TYPE_PUSH
                                        )
                                ) {
                                    return@subscribe
                                }
                                // Goes through the companion instance rather than this, so all
                                // follow-up requests run on the single shared object.
                                instance.requestFriedDataForHangUpWriteFollowUp(it)
                            } else {
                                HandlePostLog.postLogSalesDynamics(
                                        HandleLogEntity.EVENT_GET_CALL_RECORDING,
                                        id.toString(),
                                        "${AppConfig.userLogin}：查找销售动态数据库条目空"
                                )
                            }

                        },
                        {
                            // Lookup errors are only logged with the id and the throwable's
                            // message; nothing is retried.
                            HandlePostLog.postLogSalesDynamics(
                                    HandleLogEntity.EVENT_GET_CALL_RECORDING,
                                    id.toString(),
                                    "${AppConfig.userLogin}：查找销售动态数据库条目出错：${it.message}"
                            )
                        }
                )


    }


    /**
     * Sends a record to the request for its entity type. It can be called directly with any
     * SalesDynamicsModel, not only from popupCallHangUpFollowUp.
     */
    fun requestFriedDataForHangUpWriteFollowUp(model: SalesDynamicsModel) {

        // An empty callerId or the value "-1" means there is no CRM entity to load. The stored
        // phone number goes to HangUpWriteFollowUpByFloatScreen instead, with "" used when that
        // number is null.
        if (TextUtils.isEmpty(model.callerId) || model.callerId == "-1") {
            HangUpWriteFollowUpByFloatScreen.getInstance()
                    .requestFriedDataForHangUpWriteFollowUp(
                            ShouldFollowUp.getFollowUpPhoneNumber() ?: ""
                    )
            return
        }

        // nameType is lowercased, so "Lead" and "LEAD" both match "lead". Any value other than the
        // three shown does nothing.
        when (model.nameType.toLowerCase()) {
            "lead" -> {
                requeatLeadFollowUpInfo(model.callerId, model.name)
            }
            "customer" -> {
                requeatCustomerFollowUpInfo(model.callerId, model.name)
            }
            "contact" -> {
                requeatContactFollowUpInfo(model.callerId)
            }
        }

    }

    /**
     * Loads contact details by callerId. On success it opens a contact page keyed by the contact's
     * customer.
     */
    private fun requeatContactFollowUpInfo(callerId: String) {
        val retrofit = NetWorkUtil.getInstance().initRetrofitCrm()
        retrofit.contactDesc(callerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<ContactsFollowUpInfo>() {
                    override fun onStart(d: Disposable) {
                    }

                    override fun onSuccess(code: Int, response: ContactsFollowUpInfo?) {


                        // The switch is read again when the response arrives, so turning it off
                        // while the request is in flight stops the page from opening.
                        if (AppConfig.geCallHangUpWriteFollowUpState() != true) {
                            HandlePostLog.postLogBaseTopic(
                                    "writefollowup",
                                    "writefollowup",
                                    "挂断写跟进开关未开启"
                            )

                            return
                        }
                        // A response without a contact ends here without a log. Otherwise the
                        // customer's id and name become the page's main id and businessName, and
                        // the contact's own id and name fill the contact fields.
                        if (response?.contact != null) {
                            response.let {
                                skipWriteFollowUp(
                                        "contact",
                                        it.contact?.customer?.id.toString(),
                                        it.contact?.customer?.name.toString(),
                                        true,
                                        it.contact?.id.toString(),
                                        it.contact?.name
                                )
                            }

                        }
                    }

                    override fun onFinish() {
                        HandlePostLog.postLogBaseTopic(
                                "writefollowup",
                                "writefollowup",
                                "contactId获取失败 onFinish"
                        )
                    }

                    override fun onError(code: Int, message: String) {
                        // Error code 100112 falls back to requeatContactGongHaiFollowUpInfo with
                        // the same callerId. Every other code is only logged.
                        if (code == 100112) {
                            requeatContactGongHaiFollowUpInfo(
                                    callerId
                            )
                            return
                        }
                        HandlePostLog.postLogBaseTopic(
                                "writefollowup",
                                "writefollowup",
                                "contactId获取失败"
                        )
                    }
                })
    }

    /**
     * A second contact detail request, reached only from the 100112 fallback above. Its success
     * path first checks the customer-common settings for customer_id, and only then opens the
     * contact page.
     */
    private fun requeatContactGongHaiFollowUpInfo(callerId: String) {
        val retrofit = NetWorkUtil.getInstance().initRetrofitCrm()
        retrofit.contactGongHaiDesc(callerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<ContactsGongHaiFollowUpInfo>() {
                    override fun onStart(d: Disposable) {
                    }

                    override fun onSuccess(code: Int, response: ContactsGongHaiFollowUpInfo?) {


                        // Same response-time check of the switch as in the first contact request.
                        if (AppConfig.geCallHangUpWriteFollowUpState() != true) {
                            HandlePostLog.postLogBaseTopic(
                                    "writefollowup",
                                    "writefollowup",
                                    "挂断写跟进开关未开启"
                            )

                            return
                        }
                        if (response?.contact != null) {
                            // The contact id passed on is the original callerId, and the business
                            // name is taken from customer_name in this response.
                            response.let { info ->
                                requestCommonCustomersFollowUpInfo(
                                        info.contact?.customer_id.toString(),
                                        {
                                            // This lambda only runs if requestCustomerCommons
                                            // later finds enable_revisit equal to "1".
                                            skipWriteFollowUp(
                                                    "contact",
                                                    info.contact?.customer_id.toString(),
                                                    info.contact?.customer_name,
                                                    true,
                                                    callerId,
                                                    info.contact?.name
                                            )
                                        })
                            }

                        }
                    }

                    override fun onFinish() {
                        HandlePostLog.postLogBaseTopic(
                                "writefollowup",
                                "writefollowup",
                                "contactId获取失败 onFinish"
                        )
                    }

                    override fun onError(code: Int, message: String) {
                        // Every error code is logged alike here; there is no further fallback.
                        HandlePostLog.postLogBaseTopic(
                                "writefollowup",
                                "writefollowup",
                                "contactId获取失败"
                        )
                    }
                })
    }

    /**
     * Loads lead details by id. The page opens whenever the request succeeds, and also on some
     * failures.
     */
    private fun requeatLeadFollowUpInfo(id: String, name: String) {
        val retrofit = NetWorkUtil.getInstance().initRetrofitCrm()
        retrofit.leadDesc(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<CustomFollowUpInfo>() {
                    override fun onStart(d: Disposable) {}

                    override fun onSuccess(code: Int, response: CustomFollowUpInfo?) {
                        // The response body is not read. Success alone opens the lead page with
                        // isVisible=true, using the id and name from the sales-dynamics record.
                        if (AppConfig.geCallHangUpWriteFollowUpState() == true) {
                            skipWriteFollowUp("lead", id, name, true)
                        } else {
                            HandlePostLog.postLogBaseTopic(
                                    "writefollowup",
                                    "writefollowup",
                                    "挂断写跟进开关未开启"
                            )
                        }
                    }

                    // The message is logged first for every error code; the checks below then
                    // decide whether a page still opens.
                    override fun onError(code: Int, message: String) {

                        HandlePostLog.postLogBaseTopic(
                                "writefollowup",
                                "writefollowup",
                                "onError：$message"
                        )
                        // Codes 100115 and 100112 stop here, so no page opens for them.
                        if (code == 100115) {
                            return
                        }

                        if (code == 100112) {

                            return
                        }
                        // Any other error code, for example 500, still opens the lead page, but
                        // with visible false, which becomes isVisible=false in the URL.
                        if (AppConfig.geCallHangUpWriteFollowUpState() == true) {
                            skipWriteFollowUp("lead", id, name, false)
                        } else {
                            HandlePostLog.postLogBaseTopic(
                                    "writefollowup",
                                    "writefollowup",
                                    "挂断写跟进开关未开启"
                            )
                        }
                    }

                    override fun onFinish() {}
                })
    }

    /**
     * Loads customer details by id, with the same success and failure handling as the lead
     * request, plus a common-customer fallback.
     */
    private fun requeatCustomerFollowUpInfo(id: String, name: String) {
        val retrofit = NetWorkUtil.getInstance().initRetrofitCrm()
        retrofit.customersDesc(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<CustomFollowUpInfo>() {
                    override fun onStart(d: Disposable) {}

                    override fun onSuccess(code: Int, response: CustomFollowUpInfo?) {
                        if (AppConfig.geCallHangUpWriteFollowUpState() == true) {
                            skipWriteFollowUp("customer", id, name, true)
                        } else {
                            HandlePostLog.postLogBaseTopic(
                                    "writefollowup",
                                    "writefollowup",
                                    "挂断写跟进开关未开启"
                            )
                        }
                    }

                    override fun onError(code: Int, message: String) {
                        // Code 100112 goes to requestCommonCustomersFollowUpInfo without a
                        // callback. That method then builds its own customer-page callback, and
                        // the message is not logged here.
                        if (code == 100112) {
                            requestCommonCustomersFollowUpInfo(id)
                            return
                        }
                        HandlePostLog.postLogBaseTopic(
                                "writefollowup",
                                "writefollowup",
                                "onError：$message"
                        )



                        // Other errors open the customer page with isVisible=false, provided the
                        // switch is still on.
                        if (AppConfig.geCallHangUpWriteFollowUpState() == true) {
                            skipWriteFollowUp("customer", id, name, false)
                        } else {
                            HandlePostLog.postLogBaseTopic(
                                    "writefollowup",
                                    "writefollowup",
                                    "挂断写跟进开关未开启"
                            )
                        }
                    }

                    override fun onFinish() {}
                })
    }

    /**
     * Loads the common-customer record by id, then checks its customer-common setting before
     * anything opens. A null onSuccess means "open the customer page"; a non-null one lets the
     * contact path supply its own action.
     */
    private fun requestCommonCustomersFollowUpInfo(
            id: String,
            onSuccess: (() -> Unit)? = null
    ) {
        val retrofit = NetWorkUtil.getInstance().initRetrofitCrm()
        retrofit.commonCustomers(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<CustomFollowUpInfo>() {
                    override fun onStart(d: Disposable) {}
                    override fun onSuccess(
                            code: Int,
                            response: CustomFollowUpInfo?
                    ) {

                        if (AppConfig.geCallHangUpWriteFollowUpState() == true) {
                            // A null response ends the flow with no page and no log.
                            if (response != null) {
                                if (onSuccess != null) {
                                    requestCustomerCommons(
                                            response.customer_common_setting_id,
                                            onSuccess
                                    )
                                } else {
                                    // The default action uses response.name from this record, not
                                    // the name from the sales-dynamics record.
                                    requestCustomerCommons(
                                            response.customer_common_setting_id,
                                            {
                                                skipWriteFollowUp(
                                                        "customer",
                                                        id,
                                                        response.name,
                                                        true
                                                )
                                            }
                                    )
                                }
                            }
                        } else {
                            HandlePostLog.postLogBaseTopic(
                                    "writefollowup",
                                    "writefollowup",
                                    "挂断写跟进开关未开启"
                            )
                        }
                    }

                    override fun onError(code: Int, message: String) {
                        HandlePostLog.postLogBaseTopic(
                                "writefollowup",
                                "writefollowup",
                                "onError：$message"
                        )
                    }

                    override fun onFinish() {}
                })
    }

    /**
     * Final gate on the customer-common paths: onSuccess runs only when the setting's
     * follow_config allows revisits.
     */
    private fun requestCustomerCommons(
            id: String?,
            onSuccess: () -> Unit
    ) {
        // TextUtils.isEmpty treats null as empty, so a missing setting id returns here without
        // calling onSuccess, and id is known to be non-null on the next request.
        if (TextUtils.isEmpty(id)) {
            return
        }
        val retrofit = NetWorkUtil.getInstance().initRetrofitCrm()
        retrofit.customerCommons(id!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<CustomerCommonsInfo>() {
                    override fun onStart(d: Disposable) {}
                    override fun onSuccess(
                            code: Int,
                            response: CustomerCommonsInfo?
                    ) {
                        // onSuccess runs only when enable_revisit is exactly the string "1". A
                        // missing follow_config, or any other value such as "0", drops the flow
                        // silently.
                        if (response?.follow_config != null) {
                            if (response.follow_config?.enable_revisit == "1") {
                                onSuccess()
                            }
                        }
                    }

                    // An error is logged and onSuccess is never called.
                    override fun onError(code: Int, message: String) {
                        HandlePostLog.postLogBaseTopic(
                                "writefollowup",
                                "writefollowup",
                                "onError：$message"
                        )
                    }

                    override fun onFinish() {}
                })
    }

    /**
     * Opens the follow-up page for the given entity. contactId and contactBusinessName are used
     * only when type is "contact".
     */
    private fun skipWriteFollowUp(
            type: String,
            id: String,
            name: String?,
            visible: Boolean,
            contactId: String = "",
            contactBusinessName: String? = ""
    ) {
        val application = AKApplication.getInstance().applicationContext
        val url = getCallIdleFollowUpUrl(
                type,
                id,
                name,
                visible,
                contactId,
                contactBusinessName
        )
        // Returns without opening anything if URL building produced an empty string.
        if (TextUtils.isEmpty(url)) {
            return
        }

        // When RNNative.getAppSpeed() is true, the URL is handed to the React Native layer and no
        // activity is started.
        if (RNNative.getAppSpeed()) {
            RNNative.linkH5Static(url, null)
            return
        }

        val intent = Intent(application, MainActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // MainActivity receives the page address in the "url" extra, and the "flag" extra carries
        // the fixed action string shown.
        intent.putExtra("url", url)
        intent.putExtra("flag", "android.intent.action.CUSTOM_NOTIFICATION")
        application?.startActivity(intent)
    }

    /**
     * Builds the write-follow route for the type and appends it to the hybrid base.
     */
    private fun getCallIdleFollowUpUrl(
            type: String,
            id: String,
            name: String?,
            visible: Boolean,
            contactId: String,
            contactBusinessName: String?
    ): String {
        // An unknown type leaves route empty, so the result is just the base prefix.
        var route = ""
        when (type) {
            "lead" -> {
                // Names are encoded with Uri.encode, so a name such as "Li Lei" is sent as
                // "Li%20Lei".
                val encodedName = Uri.encode(name)
                // The lead route includes isRnIn, taken from RNNative.getAppSpeed(), and passes
                // the visible argument through as isVisible.
                route =
                        "/#/write-follow?id=$id&isRnIn=${RNNative.getAppSpeed()}&notClick=true&businessName=$encodedName&loggableType=Lead&isVisible=$visible"
            }
            "customer" -> {
                val encodedName = Uri.encode(name)
                route =
                        "/#/write-follow?id=$id&isRnIn=${RNNative.getAppSpeed()}&businessName=$encodedName&notClick=true&loggableType=Customer&isVisible=$visible"
            }
            "contact" -> {
                val encodedName = Uri.encode(name)
                val encodedContactBusinessName = Uri.encode(contactBusinessName)
                // The contact route always sends isVisible=true and omits isRnIn, so the visible
                // argument has no effect for contacts.
                route = "/#/write-follow?id=$id&businessName=$encodedName&contactId=$contactId&contactBusinessName=$encodedContactBusinessName&notClick=true&contactNotClick=true&loggableType=Contact&isVisible=true"
            }
        }

        // The route is appended to the hybrid base URL without its trailing "index.html"
        return NetWorkConfig.hybridUrl.substring(
                0,
                NetWorkConfig.hybridUrl.lastIndexOf("index.html")
        ) + route
    }

    /**
     * Gives Kotlin and Java callers one shared instance.
     */
    companion object {
        /**
         * The SYNCHRONIZED lazy mode creates the instance exactly once, even when it is first used
         * from several threads at the same time.
         */
        val instance: HangUpWriteFollowUpManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HangUpWriteFollowUpManager()
        }
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }
}
