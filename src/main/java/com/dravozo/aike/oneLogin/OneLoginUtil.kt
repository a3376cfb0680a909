/*
 * Logs in with the device's own phone number. After initShanYan sets up the one-login SDK, toLogin
 * asks it for a token, sends that token to the UC phone-login endpoint and parses the raw body as
 * ResponseUCLogin. On success, the login is saved into AppConfig and preferences, LoginEvent(true)
 * is posted and the home activity opens. Every failure goes through fail, which logs to the
 * app-operation topic and shows a toast.
 */
package com.dravozo.aike.oneLogin

import android.content.Context
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.RequestUCOneLogin
import com.dravozo.aike.entity.ResponseLoginData
import com.dravozo.aike.entity.ResponseUCLogin
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.rn.event.LoginEvent
import com.dravozo.aike.utils.DateUtils
import com.dravozo.aike.utils.GsonUtil
import com.dravozo.aike.utils.HandlerUrl
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.utils.toast
import com.dravozo.stub.onelogin.OneLoginSdk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * 本机号码一键登录：一键登录 SDK 给出本机号码的 token，经 UC 的 phoneLogin 换成登录信息
 */
class OneLoginUtil private constructor() {

    companion object {
        private const val APP_ID = "YOUR_ONE_LOGIN_APP_ID"
        private const val LOGIN_TYPE = "oneLogin"
        private val instance = OneLoginUtil()
        fun getInstance() = instance
    }

    /** 初始化一键登录 SDK（用户同意隐私政策后） */
    fun initShanYan(context: Context) {
        // Only a non-OK result is logged.
        OneLoginSdk.init(context, APP_ID) { code, result ->
            if (code != OneLoginSdk.CODE_OK) {
                HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_APP_OPERATION, "one_login", "初始化失败:$result")
            }
        }
    }

    /**
     * 登录：取 token 后请求登录，成功时保存登录信息、发出 LoginEvent 并进入首页；失败时提示原因
     */
    fun toLogin(context: Context) {
        OneLoginSdk.getLoginToken { code, result ->
            if (code != OneLoginSdk.CODE_OK) {
                // An SDK failure stops here, so no request is sent.
                fail(result)
                return@getLoginToken
            }
            // The request runs on the io scheduler and the callbacks run on the main thread, where
            // the toast and the activity start happen.
            NetWorkUtil.getInstance().initRetrofitUC().oneLogin(RequestUCOneLogin(result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ body ->
                    val response = GsonUtil.instance.gsonToBean(body.string(), ResponseUCLogin::class.java)
                    val data = response.data
                    // A non-zero code or missing data counts as a failure even when the HTTP call
                    // succeeded. A null server message becomes a generic one.
                    if (response.code != 0 || data == null) {
                        fail(response.message ?: "登录失败")
                        return@subscribe
                    }
                    // Saving first means AppConfig already holds the new token before LoginEvent
                    // listeners or the home screen run.
                    saveLogin(data)
                    EventBus.getDefault().post(LoginEvent(true))
                    HandlerUrl.toHomeActivity(context)
                }, { e ->
                    fail("登录失败:${e.message}")
                })
        }
    }

    private fun saveLogin(data: ResponseLoginData) {
        // A missing token is stored as an empty string, and NetWorkUtil sends no Authorization
        // header for it.
        AppConfig.userToken = data.token ?: ""
        AppConfig.userId = data.user_id
        AppConfig.cropId = data.corp_id ?: ""
        AppConfig.loginType = LOGIN_TYPE
        AppConfig.currentLoginType = LOGIN_TYPE
        AppConfig.lastLoginTime = DateUtils.getInstance().nowMills
        SPUtils.getInstance().saveValue("app_login_info", GsonUtil.instance.gsonString(data))
    }

    private fun fail(msg: String) {
        HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_APP_OPERATION, "one_login", msg)
        toast(msg)
    }
}
