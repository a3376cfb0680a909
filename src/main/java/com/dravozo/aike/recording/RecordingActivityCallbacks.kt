/*
 * Starts the app's background machinery whenever an activity is created. That machinery covers a
 * record-path download, notification and overlay permission prompts, one notification receiver per
 * activity, a phone-status service binding, a one-time audio upload chain, and server lookups for
 * screen pop-up, follow-up and SIM number settings. onActivityCreated registers this object with
 * EventBus, so organisation switches, network changes and push messages arrive through the
 * onEventMainThread overloads; onActivityDestroyed unregisters it, unbinds the service and drops
 * the receiver. Login expiry is checked in an idle handler after creation, and appQuit clears
 * local user data and opens login. Companion functions parse organisation and user JSON and write
 * the results into AppConfig.
 */
package com.dravozo.aike.recording

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dravozo.aike.AKApplication
import com.dravozo.aike.R
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.HybridAppConfigBean
import com.dravozo.aike.entity.MainActivityInitData
import com.dravozo.aike.entity.NetWorkStateEvent
import com.dravozo.aike.entity.PushMsgEvent
import com.dravozo.aike.entity.ResponseLoginData
import com.dravozo.aike.keepalive.KeepAlive
import com.dravozo.aike.listener.DownLoadListener
import com.dravozo.aike.lxytool.ActivityHolder
import com.dravozo.aike.lxytool.CoroutineExceptionHandler
import com.dravozo.aike.lxytool.empty
import com.dravozo.aike.lxytool.isSame
import com.dravozo.aike.network.BaseDXSubscriber
import com.dravozo.aike.network.BaseSubscriber
import com.dravozo.aike.network.NetStateMonitor
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.oneLogin.OneLoginUtil
import com.dravozo.aike.pushutils.PushTypeHandle
import com.dravozo.aike.receiver.NotificationBroadcastReceiver
import com.dravozo.aike.recording.entities.databean.ResponseCallNumbers
import com.dravozo.aike.recording.entities.databean.ResponseUserInfo
import com.dravozo.aike.recording.entities.databean.ResponseXiaohaoConfig
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue
import com.dravozo.aike.recording.uploadrecord.ReCallAudioLoopUpload
import com.dravozo.aike.service.PhoneStatusService
import com.dravozo.aike.update.UpdateManager
import com.dravozo.aike.utils.AppSDKConfig
import com.dravozo.aike.utils.DateUtils
import com.dravozo.aike.utils.GsonUtil
import com.dravozo.aike.utils.HardwareUtils
import com.dravozo.aike.utils.NotificationUtils
import com.dravozo.aike.utils.PermissionUtils
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.utils.SensorsUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.utils.getAppFile
import com.dravozo.aike.utils.openForegroundService
import com.dravozo.aike.widget.ContentDialog
import com.orhanobut.logger.Logger
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

/**
 * A single instance receives callbacks for every activity, so its fields are shared by all of
 * them: the receiver map, the bind flag, the service reference and the retry counter. Each created
 * activity adds to these or reuses them.
 */
class RecordingActivityCallbacks :
    Application.ActivityLifecycleCallbacks {
    /**
     * Keys each created activity to the receiver registered for it, so that onActivityDestroyed
     * unregisters exactly that receiver through the same activity. Entries are removed on destroy.
     */
    private val mReceivers = HashMap<Activity, NotificationBroadcastReceiver>()
    /**
     * Set once the user taps the button that opens notification settings from the one-time prompt.
     */
    private var isNotificationOpenAlert = false
    /**
     * Counts rounds of the audio re-upload loop. The loop stops at 10, and this class never resets
     * the count, so a process runs at most ten rounds.
     */
    private var tryReCallCount = 0
    /**
     * Login lifetime in milliseconds: 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms, which is 15
     * days. The product fits in Int before widening to Long. exeIdleHandler treats a login older
     * than this as expired.
     */
    private var timers: Long = 15 * 24 * 60 * 60 * 1000
    /**
     * Holds the return value of bindService, so that onActivityDestroyed calls unbindService only
     * when a bind was accepted.
     */
    private var isRegisterBindServer = false
    /**
     * Set by the service connection once the service is bound. While it is non-null,
     * bindPhoneStatusService does not bind again.
     */
    private var mPhoneStatusService: PhoneStatusService? =
        null
    /**
     * Request code passed to startActivityForResult when the overlay settings screen is opened.
     */
    private val REQUEST_DIALOG_PERMISSION = 999
    /**
     * Runs the whole startup list for each created activity, in this order: EventBus registration,
     * the foreground service for RN activities, the record-path download, the notification prompt,
     * the delayed server lookups, receiver registration, the idle-time login check and service
     * bind, the update check, the audio chain, the wake lock, the overlay prompt, SDK config and
     * the number lookup. Only the audio chain and the two prompts are guarded against repeating;
     * everything else runs again for each activity.
     */
    override fun onActivityCreated(
        activity: Activity,
        bundle: Bundle?
    ) {
        // The guard is needed because this one object sees every creation; EventBus throws if the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val className = activity.javaClass.name
        // indexOf > 0 needs the substring after the first character of the fully qualified name.
        // That holds for any class in a package whose simple name contains it.
        if (className.indexOf("RNActivity") > 0) {
            openForegroundService(activity)
        }
        // The path JSON is downloaded again on every activity creation and written to the same
        // local file each time.
        val localRecordNeedUpFile = getAppFile(
            "down_record_path.json"
        )
        HardwareUtils.getInstance()
            .downLoadFile(
                NetWorkConfig.url("https://recoding.example/record_path.json"),
                localRecordNeedUpFile,
                object : DownLoadListener {
                    override fun onStart() {

                    }

                    override fun onSuccess() {
                        Logger.d("录音文件下载成功")
                    }

                    override fun onFail(msg: String) {
                        Logger.e(msg)
                    }

                })
        // This prompt appears at most once per install, and only while notifications are disabled.
        // The flag is saved before the dialog shows, so cancelling still counts as having asked.
        if (!SPUtils.getInstance().getBoolSp(
                "is_notification_tips",
                false
            )
        ) {
            if (!NotificationUtils.getInstance().isNotificationEnabled(activity)) {
                SPUtils.getInstance().saveValue(
                    "is_notification_tips",
                    true
                )
                AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage(
                        "\"" + activity.resources.getString(
                            R.string.app_name
                        ) + "\"请求消息推送权限，是否去开启？"
                    )
                    .setPositiveButton(
                        "去开启"
                    ) { dialog, which ->
                        NotificationUtils.getInstance().goToSetNotification(activity)
                        isNotificationOpenAlert = true
                    }
                    .setNegativeButton(
                        "取消"
                    ) { dialog, which -> }
                    .show()
            }
        }
        // Passes false, where switchOrg posts true. In both cases initData schedules the same two
        // server lookups 10 seconds later.
        initData(activity, MainActivityInitData(false))
        registerNotificationBroadcastReceiver(activity)


        // Returning false removes the handler after one run. The login check and service bind
        // therefore run once per creation, the first time this thread's message queue goes idle.
        Looper.myQueue().addIdleHandler {
            exeIdleHandler(activity)
            return@addIdleHandler false
        }

        UpdateManager().update()

        // The haveInit flag (set atomically) lets only the first created activity start the audio
        // chain. Later activities return early and do not start a second upload loop.
        GlobalScope.launch(CoroutineExceptionHandler.getCommonHandler()) {
            if (!AudioProcessQueue.haveInit.compareAndSet(false, true)) return@launch
            AudioProcessQueue.getInstance().initAudioChain(activity)
            // Retries the upload once a minute: ten rounds with a 60,000 ms delay each, so the
            // last round runs about ten minutes after the chain starts.
            while (tryReCallCount < 10) {
                delay(60000)
                ReCallAudioLoopUpload.upload()
                tryReCallCount++
            }
        }

        KeepAlive.getInstance().byWakeLock(activity)

        // checkFloating reports whether overlay permission is granted. The prompt key includes the
        // version name; for example, version "2.1" uses "2.1_requestSettingCanDrawOverlays", so
        // each new app version can prompt once more.
        PermissionUtils.getInstance().checkFloating(
            activity,
            false
        ) { success ->
            val overlayPromptKey = HardwareUtils.getInstance()
                .getVersionName(activity) + "_" + "requestSettingCanDrawOverlays"
            val isRequest = SPUtils.getInstance().getBoolSp(
                overlayPromptKey,
                true
            )
            // Without permission, the dialog shows only if this version has not prompted yet. The
            // key is cleared before showing, so the dialog appears at most once per version. With
            // permission, the floating window opens instead, and the grant is logged.
            if (!success && isRequest == true) {
                SPUtils.getInstance().saveValue(
                    overlayPromptKey,
                    false
                )
                HandlePostLog.postLogBaseTopic(
                    "requestSettingCanDrawOverlays",
                    "requestSettingCanDrawOverlays",
                    "没有浮窗权限弹框提示"
                )
                AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage(
                        activity.getString(
                            R.string.message_permission_float_window_tip
                        )
                    )
                    .setPositiveButton(
                        "去打开"
                    ) { dialog, which ->
                        requestSettingCanDrawOverlays(activity)
                        HandlePostLog.postLogBaseTopic(
                            "requestSettingCanDrawOverlays",
                            "requestSettingCanDrawOverlays",
                            "弹框点击去打开获取了浮窗权限"
                        )
                    }
                    .setNegativeButton(
                        "取消"
                    ) { dialog, which ->
                        HandlePostLog.postLogBaseTopic(
                            "requestSettingCanDrawOverlays",
                            "requestSettingCanDrawOverlays",
                            "弹框取消获取了浮窗权限"
                        )
                    }
                    .show()
            } else if (success) {
                HandlePostLog.postLogBaseTopic(
                    "requestSettingCanDrawOverlays",
                    "requestSettingCanDrawOverlays",
                    "获取了浮窗权限"
                )
                KeepAlive.getInstance().openFloatingWindow(activity)
            }
        }

        AppSDKConfig.getAppSDKConfig(null)

        // Starts the two-step number lookup: the config request passes its app_type into the
        // public callNumbers overload.
        callNumbers()
    }

    override fun onActivityStarted(activity: Activity) {

    }

    /**
     * On each resume, waits one second and then, on the main thread, handles any pending
     * notification click and any pending dial message. pushBean is cleared only after
     * handleDialMsg returns. If that call throws, the exception is swallowed, the bean stays set
     * and is handled again on the next resume.
     */
    override fun onActivityResumed(activity: Activity) {
        Observable.timer(
            1, TimeUnit.SECONDS
        ).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            {
                HandlePostLog.postLogPushServiceTopic(
                    "handleClickNotification_onResume",
                    "handleClickNotification_onResume"
                )
                PushTypeHandle.handleClickNotification()
                try {
                    if (AppConfig.pushBean != null) {
                        RecordHelper.getInstance().handleDialMsg(AppConfig.pushBean!!)
                        AppConfig.pushBean = null
                    }
                } catch (e: Exception) {
                }
            },
            { e ->
                HandlePostLog.postLogPushServiceTopic(
                    "handleClickNotification_throw",
                    e.toString()
                )
            }
        )
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        bundle: Bundle
    ) {

    }

    /**
     * Runs for any destroyed activity, even while others are still alive; the next
     * onActivityCreated registers this object with EventBus again.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        try {
            if (isRegisterBindServer) {
                // unbindService throws IllegalArgumentException when the given context holds no
                // such binding; the empty catch absorbs that.
                activity.unbindService(mServiceConnection)
                // Unbound: the next created activity binds the service again.
                isRegisterBindServer = false
                mPhoneStatusService = null
            }
        } catch (e: Exception) {
        }
        unRegisterNotificationBroadcastReceiver(
            activity
        )
    }

    private fun registerNotificationBroadcastReceiver(activity: Activity) {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.CUSTOM_NOTIFICATION")
        // A new receiver is created on each activity creation and kept for that activity.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent from inside this app.
        val mReceiver = NotificationBroadcastReceiver()
        mReceivers[activity] = mReceiver
        activity.registerReceiver(
            mReceiver,
            filter,
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Finishes app init, then checks login expiry. Expiry needs all four conditions: the home-key
     * flag set, a recorded login time above 0, at least 15 days elapsed, and a non-empty token.
     * For example, a login 16 days ago gives a distance of 1,382,400,000 ≥ 1,296,000,000, so the
     * logout dialog shows and the method returns before daily tracking and service binding.
     */
    private fun exeIdleHandler(activity: Activity) {
        AKApplication.getInstance().initOnMainActivity()
        val now = DateUtils.getInstance().nowMills
        val distance = now - AppConfig.lastLoginTime
        val toke = AppConfig.userToken
        val timeOut =
            AppConfig.lastLoginTime > 0 && distance >= timers

        if (AKApplication.getInstance().ishomeKeyEvent
            && timeOut && !empty(toke)
        ) {
            // The cast needs the created activity to be an AppCompatActivity; any other type
            // throws ClassCastException here.
            loginLoseTips(activity as AppCompatActivity)
            return
        }
        val id = AppConfig.uId
        // Sends crmIndex at most once per calendar day per uid. The stored date is compared with
        // today's formatted date and updated only when the profile push reports success, so a
        // failed push is retried on a later idle check.
        if (id != 0) {
            val nowTime = DateUtils.getInstance().getNowString("yyyy年MM月dd日")
            val lastCrmIndexTime = AppConfig.getLastCrmIndexTime(id)
            val isSame = isSame(lastCrmIndexTime, nowTime)
            if (!isSame) {
                SensorsUtils.pushSAProfile {
                    if (it) {
                        SensorsUtils.setTrack(
                            "crmIndex",
                            null,
                            null
                        )
                        AppConfig.setLastCrmIndexTime(
                            id,
                            nowTime
                        )
                    }
                }
            }
        }
        bindPhoneStatusService(activity)
    }

    /**
     * Shows a single-button expiry dialog and logs the event. The button logs out through appQuit
     * and then dismisses the dialog.
     */
    fun loginLoseTips(activity: AppCompatActivity) {
        val updateTipsDialog = ContentDialog()
        updateTipsDialog.mTitle = "登录将退出"
        updateTipsDialog.mContent = "该账号由于长时间未操作登录已过期，需重新登录"
        updateTipsDialog.mAloneBtnText = "我知道了"


        updateTipsDialog.show(
            activity.supportFragmentManager,
            "logout"
        )
        updateTipsDialog.setAloneClick {
            appQuit(activity)
            updateTipsDialog.dismiss()
        }
        HandlePostLog.postLogBaseTopic(
            HandleLogEntity.TOPIC_APP_OPERATION,
            HandleLogEntity.EVENT_APPQUIT,
            "该账号由于长时间未操作登录已过期，需重新登录"
        )
    }

    /**
     * Binds only while no service instance is held. bindService returns false when the service
     * cannot be found or bound, and isRegisterBindServer records that result.
     */
    private fun bindPhoneStatusService(activity: Activity) {
        if (mPhoneStatusService == null) {
            val intent = Intent(
                activity,
                PhoneStatusService::class.java
            )
            isRegisterBindServer = activity.bindService(
                intent, mServiceConnection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    /**
     * The logout request runs in the background without being awaited. Local user info is cleared
     * and the login screen opens immediately, whatever the server replies; only failures are
     * logged.
     */
    private fun appQuit(activity: AppCompatActivity) {
        NetWorkUtil.getInstance()
            .initRetrofitCrm()
            .logout().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {

            },
                Consumer { throwable: Throwable ->
                    Logger.d("verificationCode error: " + throwable + ", message: " + throwable.message)
                    HandlePostLog.postLogBaseTopic(
                        HandleLogEntity.TOPIC_APP_OPERATION,
                        HandleLogEntity.EVENT_APPQUIT,
                        "error msg："+throwable.message
                    )
                })
        AppConfig.clearUserInfo()
        OneLoginUtil.getInstance().toLogin(activity)

    }

    /**
     * The binder cast expects the service to return its own PhoneStatusServiceBinder.
     * onServiceDisconnected keeps the reference, and only onActivityDestroyed clears it.
     */
    private var mServiceConnection: ServiceConnection =
        object : ServiceConnection {
            override fun onServiceConnected(
                name: ComponentName,
                iBinder: IBinder
            ) {

                val binder = iBinder as PhoneStatusService.PhoneStatusServiceBinder
                mPhoneStatusService = binder.service
            }

            override fun onServiceDisconnected(name: ComponentName) {

            }
        }

    /**
     * 开启浮窗功能
     */
    internal fun requestSettingCanDrawOverlays(activity: Activity) {
        // From Android 10 the settings screen opens without a package URI; on Android 6 to 9 the
        // package URI points it at this app's entry. Below Android 6 nothing happens, because
        // overlay permission is granted at install there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            activity.startActivityForResult(intent, REQUEST_DIALOG_PERMISSION)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.data = Uri.parse("package:" + activity.packageName)
            activity.startActivityForResult(intent, REQUEST_DIALOG_PERMISSION)
        }
    }

    /**
     * The map entry is removed before unregistering, so it is dropped even if unregisterReceiver
     * throws; that exception is swallowed.
     */
    private fun unRegisterNotificationBroadcastReceiver(activity: Activity) {
        try {
            val mReceiver = mReceivers.remove(activity)
            if (mReceiver != null) {
                activity.unregisterReceiver(mReceiver)
            }
        } catch (e: Exception) {
        }
    }

    // EventBus calls only public one-parameter methods: an organisation switch (switchOrg) reaches
    // initData through this one, for the top activity.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainActivityInitData) {
        // Does nothing when no top activity is known.
        ActivityHolder.getInstance().topActivity?.let { initData(it, event) }
    }

    /**
     * Waits 10 seconds on a background coroutine, then queries both server flags on the main
     * thread. The activity is held through the delay and used later for the overlay check.
     */
    private fun initData(
        activity: Activity,
        mainActivityInitData: MainActivityInitData
    ) {

        GlobalScope.launch(CoroutineExceptionHandler.getCommonHandler()) {
            delay(10000)
            withContext(Dispatchers.Main) {
                getScreenPopUpState(
                    activity
                )
                getCallHangUpWriteFollowUpState()
            }
        }
    }

    /**
     * If the server reports pop-up on and overlay permission is missing, "disable" is sent back,
     * and screenPopUp sets the local state to false once the server accepts. If permission is
     * present, AppConfig.screenPopUpState is left as it is. A false response stores false
     * directly; a null response changes nothing.
     */
    internal fun getScreenPopUpState(activity: Activity) {

        NetWorkUtil.getInstance()
            .initRetrofitDX()
            .incomingCallPopUpScreen()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseDXSubscriber<Boolean?>() {

                override fun onStart(d: Disposable) {}

                override fun onSuccess(
                    code: Int,
                    response: Boolean?
                ) {
                    if (response != null) {
                        response?.let {
                            if (it) {
                                PermissionUtils.getInstance().checkFloating(
                                    activity
                                ) { success ->
                                    if (!success) {
                                        screenPopUp("disable")
                                    }
                                }
                            } else {
                                AppConfig.screenPopUpState = it
                            }
                        }
                    }
                }

                override fun onError(
                    code: Int,
                    msg: String
                ) {
                    Log.e(
                        "getScreenPopUpState",
                        "$code-$msg"
                    )
                }

                override fun onFinish() {}
            })
    }

    //---------  监听网络  -------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NetWorkStateEvent) {
        // forwardNetFail remembers a loss, so the socket reconnects only on the first reachable
        // state after a loss. Other state changes are only logged.
        Logger.w(
            "NetWorkStateEvent " + event.netState.name
        )
        HandlePostLog.postLogBaseTopic(
            "NetWorkStateEvent",
            "NetWorkStateEvent",
            "NetWorkStateEvent " + event.netState.name
        )
        // Closing the socket on loss can throw; the exception is ignored so the flag stays set.
        if (event.netState == NetStateMonitor.NetState.NETWORK_NOT_FIND) {
            AppConfig.forwardNetFail = true
            try {
                AppConfig.webSocketUtil?.closeConnect()
            } catch (e: Exception) {
            }
        } else {
            if (AppConfig.forwardNetFail) {
                AppConfig.reConnectWebSocket()
            }
            AppConfig.forwardNetFail = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PushMsgEvent) {
        Logger.d(
            "",
            "推送 message content：" + event.pushMsgContext
        )
        when (event.pushMsgContext) {
            "1" -> {
                val topActivity = ActivityHolder.getInstance().topActivity
                if (topActivity != null) {
                    appQuit(topActivity as AppCompatActivity)
                    HandlePostLog.postLogBaseTopic(
                        HandleLogEntity.TOPIC_APP_OPERATION,
                        HandleLogEntity.EVENT_APPQUIT,
                        "退出登录的推送 message content：" + event.pushMsgContext
                    )
                }
            }
            "2" -> {
            }
            "3" -> {
            }
            "4" -> {
            }
        }
    }


    /**
     * Only "enable" and "disable" change the local state, and only after the server accepts.
     * Errors and any other value leave the state as it is.
     */
    internal fun screenPopUp(screenPopUpState: String) {
        NetWorkUtil.getInstance()
            .initRetrofitDX()
            .incomingCallPopUpScreenState(screenPopUpState)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseDXSubscriber<String?>() {

                override fun onStart(d: Disposable) {}

                override fun onSuccess(
                    code: Int,
                    response: String?
                ) {

                    when (screenPopUpState) {
                        "enable" -> {
                            AppConfig.screenPopUpState = true
                        }
                        "disable" -> AppConfig.screenPopUpState = false
                    }
                }

                override fun onError(
                    code: Int,
                    msg: String
                ) {}

                override fun onFinish() {}
            })
    }


    /**
     * A null success response is stored as false. Errors keep the previous value.
     */
    internal fun getCallHangUpWriteFollowUpState() {

        NetWorkUtil.getInstance()
            .initRetrofitDX()
            .callHangUpWriteFollowUp()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseDXSubscriber<Boolean?>() {

                override fun onStart(d: Disposable) {}

                override fun onSuccess(
                    code: Int,
                    response: Boolean?
                ) {

                    AppConfig.callHangUpWriteFollowUpState = response ?: false
                }

                override fun onError(
                    code: Int,
                    msg: String
                ) {
                    Log.e(
                        "CallHangUpWriteFollowUp",
                        "$code-$msg"
                    )
                }

                override fun onFinish() {}
            })
    }


    /**
     * These functions hold no instance state and write their results into AppConfig, so they can
     * be called without the callbacks object.
     */
    companion object {
        /**
         * A null config response stops the chain before the number request; errors are only
         * logged.
         */
        private fun callNumbers() {

            NetWorkUtil.getInstance()
                .initRetrofitCrm()
                .xiaohaoConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseSubscriber<ResponseXiaohaoConfig>() {

                    override fun onStart(d: Disposable) {}

                    override fun onSuccess(
                        code: Int,
                        response: ResponseXiaohaoConfig?
                    ) {

                        HandlePostLog.postLogSalesDynamics(
                            HandleLogEntity.EVENT_CALL_STATUS,
                            "ResponseXiaohaoConfig",
                            "phoneNumber,response："+response
                        )
                        response?.let {
                            callNumbers(response.app_type)
                        }
                    }

                    override fun onError(
                        code: Int,
                        msg: String
                    ) {
                        Logger.d("ResponseXiaohaoConfig:" + code + ",message:" + msg)
                    }

                    override fun onFinish() {}
                })
        }

        /**
         * Does nothing when no user info is stored. One returned entry stores (first, empty) and
         * two store (first, second); an empty list or three or more entries leave the SIM numbers
         * unchanged. A null element at a used position throws at the !! access.
         */
        fun callNumbers(appType: String) {
            val userInfo = AppConfig.userInfo
            userInfo?.run {
                NetWorkUtil.getInstance()
                    .initRetrofitXiaoHao()
                    .callNumbers(
                        AppConfig.userId,
                        appType,
                        userInfo.organization_id
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        BaseSubscriber<List<ResponseCallNumbers?>>() {

                        override fun onStart(d: Disposable) {}

                        override fun onSuccess(
                            code: Int,
                            response: List<ResponseCallNumbers?>?
                        ) {

                            HandlePostLog.postLogSalesDynamics(
                                HandleLogEntity.EVENT_CALL_STATUS,
                                "ResponseXiaohaoConfig",
                                "phoneNumber,response："+response
                            )
                            // isNullOrEmpty smart-casts response to non-null, so the size checks
                            // and index reads below compile without further null checks.
                            if (!response.isNullOrEmpty()) {
                                if (response.size == 1) {
                                    AppConfig.setSimNumber(response[0]!!.primary_num, "")
                                } else if (response.size == 2) {
                                    AppConfig.setSimNumber(response[0]!!.primary_num, response[1]!!.primary_num)
                                }
                            }
                        }

                        override fun onError(
                            code: Int,
                            msg: String
                        ) {
                            Logger.d("ResponseXiaohaoConfig:" + code + ",message:" + msg)
                        }

                        override fun onFinish() {}
                    })
            }

        }


        /**
         * Applies an organisation switch from JSON. switchOrg becomes true only when the new user
         * id is present, the current id is above 0, and the two differ; for example, current 12
         * and new "15" gives true. The id, token and corp id are overwritten only when non-empty.
         * The socket reconnects only on a real user change. MainActivityInitData(true) reaches
         * onEventMainThread, which reloads the server flags for the top activity.
         */
        fun switchOrg(data: String) {
            val switchBean = GsonUtil.getInstance().gsonToBean(
                data,
                HybridAppConfigBean::class.java
            )
            var switchOrg = false
            if (!empty(switchBean.user?.id) && AppConfig.userId > 0) {
                switchOrg = (AppConfig.userId != switchBean.user?.id?.toInt())
            }
            // Built before userId is overwritten, so the message holds the old id and then the new
            // one.
            val msg =
                "切换企业重新socket链接:" + AppConfig.userId + "切换至" + switchBean.user?.id + ",orgInfo:" + data
            if (!empty(switchBean.user?.id)) {
                AppConfig.userId = switchBean.user?.id!!.toInt()
            }
            if (!empty(switchBean.user?.token)) {
                AppConfig.userToken = switchBean.user?.token!!
            }
            if (!empty(switchBean.org?.corpId)) {
                AppConfig.cropId = switchBean.org?.corpId!!
            }

            AppSDKConfig.getAppSDKConfig(null)

            switchBean.features?.callCenter?.let { AppConfig.setCallCenter(it) }
            HandlePostLog.postLogBaseTopic(
                HandleLogEntity.TOPIC_H5_LOG,
                HandleLogEntity.EVENT_H5,
                "register_domain_setItem:$switchBean"
            )
            if (switchOrg) {
                HandlePostLog.postLogBaseTopic(
                    HandleLogEntity.EVENT_CHANGE_COMPANY,
                    HandleLogEntity.EVENT_CHANGE_COMPANY,
                    msg
                )
                AppConfig.reConnectWebSocket()
            }
            EventBus.getDefault()
                .post(
                    MainActivityInitData(
                        true
                    )
                )
        }

        /**
         * Parses user JSON. A parse failure or null result returns before any state changes.
         * Otherwise the user and uid are stored, and the crash reporter gets the user id and extra
         * data. Each block of extras swallows its own exceptions, so a failure in the first block
         * does not stop the login-info block.
         */
        fun updateUserInfo(userInfoJson: String) {

            var user: ResponseUserInfo? = null
            try {
                user = GsonUtil.getInstance().gsonToBean(
                    userInfoJson,
                    ResponseUserInfo::class.java
                )
            } catch (e: Exception) {
            }

            if (user == null) {
                return
            }

            AppConfig.userInfo = user
            AppConfig.uId = user.uid
            CrashReport.setUserId(user.id.toString())
            try {
                CrashReport.putUserData(
                    AKApplication.getInstance()
                        .getContext(), "lxMobile", user.phone
                )
                CrashReport.putUserData(
                    AKApplication.getInstance()
                        .getContext(), "lxName", user.name
                )
                CrashReport.putUserData(
                    AKApplication.getInstance()
                        .getContext(), "lxOrgName", user.organization_name
                )
                CrashReport.putUserData(
                    AKApplication.getInstance()
                        .getContext(), "lxOrgId",
                    user.organization_id.toString()
                )
            } catch (e: Exception) {
            }

            try {
                val loginInfo = SPUtils.getInstance().getStringSp(
                    "app_login_info",
                    ""
                )
                // Login extras are added only when a saved "app_login_info" string exists and is
                // non-empty.
                if (loginInfo != null && loginInfo.length > 0) {
                    val logInfoBean: ResponseLoginData =
                        GsonUtil.getInstance().gsonToBean(
                            loginInfo,
                            ResponseLoginData::class.java
                        )
                    CrashReport.putUserData(
                        AKApplication.getInstance()
                            .getContext(), "lxBrand", logInfoBean.brand
                    )
                    CrashReport.putUserData(
                        AKApplication.getInstance()
                            .getContext(), "lxCorpId", logInfoBean.corp_id
                    )
                    CrashReport.putUserData(
                        AKApplication.getInstance()
                            .getContext(), "lxApiHost", logInfoBean.api_host
                    )
                }
            } catch (e: java.lang.Exception) {
            }
        }
    }
}
