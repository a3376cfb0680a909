/*
 * Serves as the process-wide Application: it starts third-party SDKs, preloads a web view, tracks
 * activities and foreground/background switches, and supplies the React Native host. SDK setup
 * runs in onCreate only when the user agreement dialog need not be shown. Otherwise it waits for a
 * later initSDK call, and a flag keeps it to one run. Lifecycle callbacks keep the store stack and
 * ActivityHolder in step, and they count started activities to detect app switches, which are
 * posted on EventBus and logged. MainContract.View is implemented with mostly empty methods so the
 * application can be MainPresenter's view.
 */
package com.dravozo.aike

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.SparseArray
import android.widget.TextView
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.soloader.SoLoader
import com.dravozo.aike.activity.MainContract
import com.dravozo.aike.activity.MainPresenter
import com.dravozo.aike.badge.badgeimpl.base.BaseBadge
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.FrontBackChangeEvent
import com.dravozo.aike.entity.Item
import com.dravozo.aike.entity.UploadImageFromCamera
import com.dravozo.aike.generated.BasePackageList
import com.dravozo.aike.lxytool.ActivityHolder
import com.dravozo.aike.lxytool.CoroutineExceptionHandler
import com.dravozo.aike.network.NetStateMonitor
import com.dravozo.aike.pushutils.PushManager
import com.dravozo.aike.receiver.HomeKeyEventReceiver
import com.dravozo.aike.recording.RecordHelper
import com.dravozo.aike.recording.RequestInterface
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.utils.ShouldFollowUp
import com.dravozo.aike.rn.RNBundleManager
import com.dravozo.aike.rn.RNNative
import com.dravozo.aike.rn.RNNativePackage
import com.dravozo.aike.rn.ReactNativeHostManager
import com.dravozo.aike.sip.SipManager
import com.dravozo.aike.utils.ChannelUtils
import com.dravozo.aike.utils.InitBadgeNumberUtil
import com.dravozo.aike.utils.SensorsUtils
import com.dravozo.aike.utils.aliyunLogUtils.AlyReport
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.utils.crash.CrashHandler
import com.dravozo.aike.webfunc.preload.PreWebview
import com.dravozo.aike.webfunc.res.MemoryRes
import com.dravozo.aike.whitelist.WhitelistHelper
import com.dravozo.aike.widget.AKTitleBar
import com.dravozo.aike.widget.CustomWebView
import com.dravozo.aike.widget.HangUpWriteFollowUpManager
import com.dravozo.aike.widget.MediaLoader
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.pelralor.jxc.utils.UserAgreementUtil
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.util.Arrays
import java.util.Locale
import java.util.Stack
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus
import org.unimodules.adapters.react.ModuleRegistryAdapter
import org.unimodules.adapters.react.ReactModuleRegistryProvider

class AKApplication : Application(), ReactApplication, MainContract.View {

    /**
     * Holds each activity from onActivityCreated until onActivityDestroyed. It is null until
     * onCreate assigns it, so the callbacks and finishAllActivity depend on onCreate having run.
     */
    var store: Stack<Activity>? = null

    var ishomeKeyEvent = false

    var mNetState = NetStateMonitor.NetState.NETWORK_4G

    var bundleName = "index.android.bundle"
    /**
     * hostName is the value getReactNativeHost passes to ReactNativeHostManager.
     */
    var hostName = "index.android.bundle"
    var moduleName = "lxyMain"
    private lateinit var mNetStateMonitorDis: Disposable
    /**
     * Started activities minus stopped ones. 0 means nothing is visible, which appBackstage
     * reports.
     */
    private var mActivityCount = 0
    /**
     * Guards that make initSDK and initOnMainActivity run their bodies at most once each.
     */
    private var haveInitSDK = false
    private var haveInitOnMainActivity = false
    /**
     * Created during construction, before onCreate. onCreate uses it to register the HTML
     * interface on the preloaded web view.
     */
    var mPresenter = MainPresenter(this)
    /**
     * Built once from the generated unimodule list. It is wrapped into each list the packages
     * getter builds.
     */
    private val mModuleRegistryProvider = ReactModuleRegistryProvider(BasePackageList().packageList, null)


    //初始化三方SDK之一（启动页显示用户协议）
    fun initSDK() {
        // The flag is set before the SDK calls below, so any later or reentrant call returns here.
        if (haveInitSDK) return
        RecordHelper.getInstance().iinterface = RequestInterface()
        haveInitSDK = true
        LogUtil.addPrint(AlyReport(true))
        //初始化当前的白名单
        WhitelistHelper.getInstance().initWhitelist()
        CrashHandler.getInstance().init(this)
        // initThreeSDK has no guard of its own. Reaching it only through initSDK keeps it to one
        // run.
        initThreeSDK()
    }


    //初始化MainActivity
    fun initOnMainActivity() {
        // Keeps the home-key receiver from being registered twice.
        if (haveInitOnMainActivity) return
        haveInitOnMainActivity = true
        //监听home键是否被点击
        val homeKeyEventReceiver = HomeKeyEventReceiver()
        val intentFilter = IntentFilter()
        // The system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS when its dialogs close, including on a
        // home key press.
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(homeKeyEventReceiver, intentFilter)
    }

    //初始化三方sdk之二
    fun initThreeSDK() {
        CrashReport.initCrashReport(this)
        CrashReport.setAppChannel(this, ChannelUtils.getChannel())
        //神策统计
        SensorsUtils.init(this)
        // File provider authority shared by both WeChat share configurations below.
        val wxFileProvider = "$packageName.fileprovider"
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "")
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
        PlatformConfig.setWXFileProvider(wxFileProvider)
        PlatformConfig.setWXWork("YOUR_WXWORK_CORP_ID", "YOUR_WXWORK_SECRET", "YOUR_WXWORK_AGENT_ID", "YOUR_WXWORK_SCHEME")
        PlatformConfig.setWXWorkFileProvider(wxFileProvider)
        setNetStateListener()
        PushManager.initPush(this)
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(MediaLoader())
                .setLocale(Locale.getDefault())
                .build())
        CrashHandler.getInstance().init(this)
        //设置Coroutines异常处理后监听
        CoroutineExceptionHandler.addExceptionHandlerListener { errorTag: String, error: Throwable ->
            //记录异常信息并上报Bugly
            HandlePostLog.postLogBaseTopic(HandleLogEntity.EXCEPTION_HANDLE, "公共异常处理", errorTag)
            CrashReport.postCatchedException(error)
        }
    }

    override fun webViewGoBack(needFinish: Boolean) {
    }


    override fun onCreate() {
        super.onCreate()
        instance = this
        // Badge, memory and web view preload setup run only in the main process, whose name equals
        // the package name.
        if (packageName == currentProcessName) {
            //角标initActivity
            InitBadgeNumberUtil.init(this)
            MemoryRes.init(this)
            val mPreLoadWebview = PreWebview.init(this)
            // When RNNative.getAppSpeed() is false, the spare web view gets the presenter's HTML
            // interface before load(), so the interface exists when the page runs.
            if (!RNNative.getAppSpeed()) {
                mPresenter.registerHtmlInterface(mPreLoadWebview.spareWebview!!)
                mPreLoadWebview.load()
            }
        }
        //初始化Activity的 Stack
        store = Stack()
        instance = this
        haveInitSDK = false
        //限制反射，禁用隐藏api的弹框
        disableAPIDialog()
        //无需显示用户协议时直接初始化SDK
        if (!UserAgreementUtil.getInstance().isShowAgreementDialog(this))
            initSDK()

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityStarted(activity: Activity) {
                // When activity A opens B, B's onStart runs before A's onStop, so the count goes
                // 1, 2, 1. Only a rise from 0 to 1 counts as coming to the foreground.
                mActivityCount++
                if (mActivityCount == 1) {
                    //您的应用程序已进入前台。

                    AppConfig.inBackground = false
                    //角标initActivity
                    InitBadgeNumberUtil.init(activity)
                    // The follow-up popup appears only when ShouldFollowUp allows it. returnHome()
                    // runs in either case.
                    if (ShouldFollowUp.canFollowUp()) {
                        HangUpWriteFollowUpManager.getInstance().popupCallHangUpFollowUp()
                    }
                    ShouldFollowUp.returnHome()
                    EventBus.getDefault().post(FrontBackChangeEvent("1")) //调用EventBus发出前后台切换通知
                    AppConfig.backgroundToFrontWbFail = true
                    // Skipped when AppConfig.webSocketUtil is null.
                    AppConfig.webSocketUtil?.reConnection() //检测socket是否断开连接
                    //记录应用从后台回到了前台
                    HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_USE_PROCESS, "ApplicationFront", "后台回到了前台")
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                // 移除Activity
                ActivityHolder.getInstance().removeActivity(activity)
                // Kept in step with ActivityHolder. The !! relies on onCreate having created the
                // stack.
                store!!.remove(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                // Falls to 0 when the last started activity stops, for example after pressing home
                // with one activity open (1 to 0).
                mActivityCount--
                if (mActivityCount == 0) {
                    //您的应用程序已进入后台
                    AppConfig.inBackground = true
                    AppConfig.backgroundToFrontWbFail = false
                    EventBus.getDefault().post(FrontBackChangeEvent("0")) //调用EventBus发出前后台切换通知
                    //记录应用从前台回到了后台
                    HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_USE_PROCESS, "ApplicationBack", "从前台回到了后台")
                    //应用进入后台时处理角标
                    BaseBadge.onAppToBackground(this@AKApplication)
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // 添加Activity
                ActivityHolder.getInstance().addActivity(activity)
                store!!.add(activity)
            }


            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }
        })
        // With a handler set, errors RxJava cannot deliver come here instead of crashing the
        // thread. Each one is logged under TOPIC_ERROR with device info from CrashHandler.
        RxJavaPlugins.setErrorHandler { throwable ->
            //处理RxJava错误，不然会直接导致程序崩溃
            HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_ERROR, "RxJavaError", CrashHandler.getInstance().collectDeviceInfo(throwable))
        }

        // SoLoader must be set up before React Native loads its native libraries. The false
        // argument turns off native exopackage.
        SoLoader.init(this, false)
        // 更新RN的bundle包
        RNBundleManager.startUpdateRNBundle(this)
    }


    val appBackstage: Boolean
        get() = mActivityCount == 0

    /**
     * Calls finish() on each tracked activity. Each one leaves store later, in
     * onActivityDestroyed.
     */
    fun finishAllActivity() {
        if (store != null) {
            for (activity in store!!) {
                activity.finish()
            }
        }
    }

    /**
     * 获取当前进程名称
     */
    private val currentProcessName: String
        get() {
            // Walks ActivityManager's running processes and takes the name of the entry whose pid
            // matches this process.
            val pid = android.os.Process.myPid()
            var processName = ""
            val manager = applicationContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (process in manager.runningAppProcesses) {
                if (process.pid == pid) {
                    processName = process.processName
                }
            }
            return processName
        }


    private fun setNetStateListener() {
        NetStateMonitor.getInstance().observe()
    }

    override fun onTerminate() {
        // mNetStateMonitorDis is lateinit, so isInitialized guards dispose() against
        // UninitializedPropertyAccessException.
        if (::mNetStateMonitorDis.isInitialized) mNetStateMonitorDis.dispose()
        super.onTerminate()
        SipManager.getInstance(ActivityHolder.getInstance().topActivity).destory()
    }


    /**
     * The remaining MainContract.View methods do nothing or return false. The application only has
     * to satisfy the interface for MainPresenter.
     */
    override fun appQuit() {}
    override fun scan() {}
    override fun setRightClick(iconClick: Boolean, type: String) {}
    override fun fontSizeSelectBack(size: Int) {}
    override fun setMenuClick(item: Item, callback: CustomWebView.WVJBResponseCallback?) {}
    //拍摄照片回调
    override fun uploadImageFromCamera(callback: CustomWebView.WVJBResponseCallback?, bean: UploadImageFromCamera) {}
    //相册选择的照片
    override fun gallerySelectBack(callback: CustomWebView.WVJBResponseCallback?, images: SparseArray<File>) {}

    override fun changeIsCalling(isCall: Boolean) {}
    override fun addDisposable(disposable: Disposable) {}
    override fun showProgressDialog() {
    }

    override fun dismissProgressDialog() {
    }

    override fun showBtmPopup(): Boolean {
        return false
    }

    override fun webViewfinish() {
    }

    override fun wvOpenUrl(url: String) {
    }

    override fun wvReload() {
    }

    override fun progressDialogShowing(): Boolean {
        return false
    }

    override fun requestSettingCanDrawOverlays() {
    }

    companion object {
        /**
         * Assigned in onCreate. Reading it earlier makes Delegates.notNull throw
         * IllegalStateException.
         */
        var instance: AKApplication by Delegates.notNull()
        /**
         * The instance property already compiles to a JVM getInstance(), so Java sees this
         * function as instanceOf().
         */
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }

    private fun disableAPIDialog() {
        try {
            // Uses reflection on ActivityThread to mark mHiddenApiWarningShown as already set,
            // which stops the hidden-API warning dialog. Any failure, such as a missing field, is
            // printed and ignored.
            val clazz = Class.forName("android.app.ActivityThread")
            val currentActivityThread = clazz.getDeclaredMethod("currentActivityThread")
            currentActivityThread.isAccessible = true
            val activityThread = currentActivityThread.invoke(null)
            val mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun setPopupMessageCount(count: Int, view: TextView?) {

    }

    override fun setTitleBarMsgCount(count: Int) {

    }

    override val context: Context
        get() = this
    /**
     * Avoids a clash with the context property's JVM getContext(). Java calls this as contextOf().
     */
    @JvmName("contextOf") fun getContext(): Context = context // Kotlin 调用处写作 getContext()

    override val activity: Activity
        get() = ActivityHolder.getInstance().topActivity!!

    override val titleView: AKTitleBar?
        get() = AKTitleBar(this)

    /**
     * 自动链接的包、unimodules 以及本地 RN 包
     */
    val packages: List<ReactPackage>
        get() {
            // Rebuilt on each access from the autolinked packages, then the unimodules adapter,
            // then the app's RNNativePackage.
            val packages: MutableList<ReactPackage> = PackageList(this).packages
            val unimodules = Arrays.asList<ReactPackage>(ModuleRegistryAdapter(mModuleRegistryProvider))
            packages.addAll(unimodules)
            packages.add(RNNativePackage())
            return packages
        }

    override fun getReactNativeHost(): ReactNativeHost {
        // Hands hostName and a freshly built package list to ReactNativeHostManager.
        return ReactNativeHostManager.getReactNativeHost(this, hostName, packages)
    }

}
