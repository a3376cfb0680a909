/*
 * Shows the launch screen, then sends the user to the login screen, an expiry notice or the home
 * screen. onCreate finishes at once when the activity is only brought to the front; otherwise it
 * hands over any push intent, shows a random splash line and calls isCheckAgreement. If no
 * agreement dialog is needed, checkLogin runs after 100 ms; otherwise the dialog's confirm button
 * runs the deferred SDK setup and then checkLogin. checkLogin reads the saved token, user id and
 * last login time from AppConfig to choose the next screen. Only the home path refreshes the last
 * login time and waits 3 or 5 seconds before leaving.
 */
package com.dravozo.aike.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravozo.aike.AKApplication
import com.dravozo.aike.R
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.CanEnterEvent
import com.dravozo.aike.lxytool.CoroutineExceptionHandler
import com.dravozo.aike.lxytool.empty
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.oneLogin.OneLoginUtil
import com.dravozo.aike.pushutils.PushTypeHandle
import com.dravozo.aike.rn.RNNative
import com.dravozo.aike.rn.RNPreload
import com.dravozo.aike.rn.ReactActivity
import com.dravozo.aike.utils.AppSDKConfig
import com.dravozo.aike.utils.DateUtils
import com.dravozo.aike.utils.HandlerUrl
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.utils.StatusBarUtil
import com.dravozo.aike.utils.toast
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.widget.ContentDialog
import com.dravozo.aike.widget.CustomAlertDialog
import com.orhanobut.logger.Logger
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.pelralor.jxc.utils.UserAgreementUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity: ReactActivity() {
    /**
     * Agreement dialog, built inside a main-thread coroutine; the confirm listener reads it back
     * to dismiss it.
     */
    var cAlertDialog: CustomAlertDialog? = null
    /**
     * Session lifetime in milliseconds: 15 × 24 × 60 × 60 × 1000 = 1,296,000,000, which is 15
     * days; checkLogin compares the time since the last login with this value.
     */
    private var timers: Long = 15L * 24 * 60 * 60 * 1000


    override fun onCreate(savedInstanceState: Bundle?) {
        window.setBackgroundDrawable(null)
        needUrl = true
        super.onCreate(savedInstanceState)
        // 从后台被带到前台时直接关闭
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        // The launching intent's push payload is parsed here with the tag "onCreate"; later
        // intents go through onNewIntent with their own tag.
        PushTypeHandle.parseIntent(this.intent, "onCreate")
        setContentView(R.layout.activity_splash)
        // The guard avoids registering twice, which EventBus rejects with an exception; onDestroy
        // makes the matching check before unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        StatusBarUtil.setImmersiveStatusBar(this, findViewById<RelativeLayout>(R.id.root), true, false, 0)
        AppConfig.userInfo
        val splash = resources.getStringArray(R.array.splash)
        val tvSplash = findViewById<TextView>(R.id.tvSplash)
        // nextInt(17) returns 0 to 16, so only the first 17 entries of the splash array can
        // appear.
        tvSplash.text = splash[Random().nextInt(17)]


        isCheckAgreement()
        AppConfig.currentLoginType = AppConfig.loginType
        // Preloading and SDK setup run here only when no agreement dialog will be shown; otherwise
        // the dialog's confirm handler calls initShanYan and initSDK.
        if (!UserAgreementUtil.getInstance().isShowAgreementDialog(this)) {
            RNPreload.preLoadRN(this)
            OneLoginUtil.getInstance().initShanYan(this)
            AppSDKConfig.getAppSDKConfig(null)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            PushTypeHandle.parseIntent(intent, "onNewIntent")
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private val haveEnter: AtomicBoolean = AtomicBoolean(false)
    private val canEnter: AtomicBoolean = AtomicBoolean(false)

    /**
     * Called on the main thread for each posted CanEnterEvent while the activity is registered;
     * the body does nothing with the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun canEnter(canEnterEvent: CanEnterEvent) {
    }

    /*
    * APP退出
    * 增加了退出日志记录
    * */
    fun appLogout() {
        // The logout request runs on an IO thread and reports back on the main thread. Success is
        // ignored; a failure is logged and posted as an app-quit event that carries the error
        // message.
        NetWorkUtil.getInstance().initRetrofitCrm().logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {

            }, Consumer { throwable: Throwable ->
                Logger.d("logout error: " + throwable + ", message: " + throwable.message)
                HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_APP_OPERATION,
                    HandleLogEntity.EVENT_APPQUIT,
                    ("error msg："
                            + throwable.message))
            })
        // Local user data is cleared and the login screen opened right away, without waiting for
        // the logout request to finish.
        AppConfig.clearUserInfo()
        OneLoginUtil.getInstance().toLogin(this)
    }


    private fun isCheckAgreement() {
        // Writes false under the first-consent key each time this runs, before the dialog
        // decision.
        SPUtils.getInstance().saveValue("key_is_consent_agreement_first", false)
        if (!UserAgreementUtil.getInstance().isShowAgreementDialog(this)) {
            // When no dialog is needed, checkLogin runs on the main thread after a 100 ms delay in
            // a coroutine that uses the shared exception handler.
            GlobalScope.launch(CoroutineExceptionHandler.commonHandler) {
                delay(100)
                withContext(Dispatchers.Main) { checkLogin() }
            }
            return
        }
        val clickablePrivacy = View.OnClickListener { v ->
            val intent = Intent(
                this@SplashActivity,
                DisclaimerActivity::class.java
            )
            intent.putExtra(
                "url",
                "https://static.example/user-agreement/privacy-policy.html"
            )
            startActivity(intent)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        val clickableProviso = View.OnClickListener { v ->
            val intent = Intent(
                this@SplashActivity,
                DisclaimerActivity::class.java
            )
            intent.putExtra(
                "url",
                "https://static.example/user-agreement/terms-of-service.html"
            )
            startActivity(intent)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        val span =
            SpannableString("感谢您下载示例通App!\n请您了解，您需要注册成为示例通用户后方可\n使用本软件的功能，在您注册前您仍然可以浏览本软件中的部分基础信息（关于平台使用，您可以参考《示例通服务条款》）。请您充分了解，在使用本软件过程中我们可能收集、使用或共享您个人信息：\n1. 为向您提供服务，我们会根据您的授权内容，收集和使用对应的必要信息（例如联系电话、位置信息、设备信息、身份及生物识别信息等）；\n2．未经您的授权同意，我们不会将您的信息共享给第三方或用于您未授权的其他用途；\n3. 您可以访问、更正、删除相关个人信息，我们也提供账号注销的途径。关于您个人信息的相关问题，详见 《示例通隐私政策》全文，请您认真阅读并充分理解，如您同意我们的政策内容，请同意并继续使用本软件。我们会不断完善技术和安全管理，保护您的个人信息。")
        // Both lookups find the bracketed document titles in the text; each title is 9 characters
        // including its brackets, so each span covers exactly one title.
        val privacyStart = span.toString().indexOf("《示例通隐私政策》")
        val termsStart = span.toString().indexOf("《示例通服务条款》")
        span.setSpan(
            Clickable(clickablePrivacy), privacyStart, privacyStart + 9,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span.setSpan(
            Clickable(clickableProviso), termsStart, termsStart + 9,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The dialog is built and shown from a main-thread coroutine, so the Activity reference
        // and the view calls stay on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            val activity: Activity = this@SplashActivity
            cAlertDialog = CustomAlertDialog.create(activity)
                .setTitle("服务条款和隐私政策提示")
                .setSMessage(span)
                .setOnCancelClickListener("不同意并退出", object : CustomAlertDialog.onCancelClickListener {
                    override fun onClick(view: View) {
                        // Declining ends the whole process at once.
                        System.exit(0)
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                })
                .setOnConfirmClickListener("同意并继续", object : CustomAlertDialog.onConfirmClickListener {
                    override fun onClick(view: View) {
                        OneLoginUtil.getInstance().initShanYan(activity)
                        AKApplication.getInstance().initSDK()
                        // Stores the version returned by getNewVersion under the consent key,
                        // after both SDK initialisations.
                        SPUtils.getInstance().saveValue(
                            "key_is_consent_agreement",
                            UserAgreementUtil.getInstance().getNewVersion(activity)
                        )
                        if (cAlertDialog != null) {
                            cAlertDialog!!.dismiss()
                        }
                        checkLogin()
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                })
                .build()
                .shown()
            // Runs after shown(), so the message view exists when its colour is set to black.
            cAlertDialog!!.getMsgTextView().setTextColor(Color.BLACK)
        }
    }

    /**
     * Example: a token is saved and the last login was 16 days ago. timeAdd is 1,382,400,000,
     * which is at least 1,296,000,000, so the expiry dialog appears. When lastLoginTime is 0, the
     * expiry check is skipped.
     */
    fun checkLogin() {
        // 获取保存的token与用户id
        val token = AppConfig.userToken
        val id = AppConfig.userId
        val nowtimes = DateUtils.getInstance().nowMills
        val timeAdd: Long = nowtimes - AppConfig.lastLoginTime
        if (AppConfig.lastLoginTime > 0 && timeAdd >= timers && !empty(token)) {
            val contentDialog = ContentDialog()
            contentDialog.setMTitle("登录将退出")
            contentDialog.setMContent("该账号由于长时间未操作登录已过期，需重新登录")
            contentDialog.setMAloneBtnText("我知道了")
            val fragmentManager = this@SplashActivity.supportFragmentManager
            contentDialog.show(fragmentManager, "logout")
            // The single button posts an app-quit log with the expiry reason, then logs out and
            // closes the dialog; the early return keeps the other branches from running.
            contentDialog.setAloneClick {
                //APP退出
                HandlePostLog.postLogBaseTopic(
                    HandleLogEntity.TOPIC_APP_OPERATION,
                    HandleLogEntity.EVENT_APPQUIT,
                    "该账号由于长时间未操作登录已过期，需重新登录"
                )
                appLogout()
                contentDialog.dismiss()
            }
            return
        }
        // 未登录进入登录界面
        if (empty(token) || id <= 0) {
            OneLoginUtil.getInstance().toLogin(this@SplashActivity)
        } else {
            // 已登录进入主页
            canEnter.set(true)
            // Refreshing the login time here makes the 15-day window start again from this launch.
            AppConfig.lastLoginTime = DateUtils.getInstance().nowMills
            // 开启app_speed时等待3秒，否则等待5秒，然后跳转主页
            GlobalScope.launch(CoroutineExceptionHandler.commonHandler) {
                // Three seconds when getAppSpeed is true, five otherwise; the wait is on the
                // coroutine, not the UI thread.
                if (RNNative.getAppSpeed()) {
                    delay(3000)
                } else {
                    delay(5000)
                }
                withContext(Dispatchers.Main) {
                    Logger.d("加载超时进入首页")
                    toast("登录成功")
                    HandlerUrl.toHomeActivity(this@SplashActivity)
                }
            }
        }
    }

    // 使用默认配置，忽略系统字体缩放等设置
    override fun getResources(): Resources {
        // Each call resets the configuration of the shared Resources object to default values
        // before returning it.
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    /**
     * Wraps a plain click listener so it can be placed as a span on the agreement text; each click
     * forwards to the listener and then records the click for tracking.
     */
    class Clickable(private val mListener: View.OnClickListener) :
        ClickableSpan(), View.OnClickListener {
        override fun onClick(view: View) {
            mListener.onClick(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Link text is drawn in orange without an underline.
            ds.color = Color.parseColor("#FF9052")
            ds.isUnderlineText = false
        }
    }
}
