/*
 * Gathers ways to keep the app's process running behind one singleton that keeps no state of its
 * own. Most methods forward to the ForegroundService, FloatingWindow and WakeLock helpers. Others
 * return the sticky restart flag for a service's onStartCommand, send the task to the background
 * instead of finishing it, or ask the user to exempt the app from battery optimization.
 * releaseWakeLock and closeForegroundService undo byWakeLock and byForegroundService;
 * releaseWakeLock takes no context, so it relies on whatever WakeLock kept from the acquire call.
 */
package com.dravozo.aike.keepalive

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.Service
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.widget.RemoteViews
import com.dravozo.aike.keepalive.floatingwindow.FloatingWindow
import com.dravozo.aike.keepalive.foregroundservice.ForegroundService
import com.dravozo.aike.keepalive.wakelock.WakeLock
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlin.LazyThreadSafetyMode

class KeepAlive private constructor() {

    companion object {
        /**
         * SYNCHRONIZED makes sure only one instance is built even if several threads touch it
         * first at the same time.
         */
        val instance: KeepAlive by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { KeepAlive() }
        /**
         * The property's JVM getter is already named getInstance, so this function needs another
         * JVM name to avoid a signature clash; Java callers see instanceOf().
         */
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }

    /**
     * Activity不能完整的结束掉, 也就是整个app不用再进行重建, 结束掉有3种方式, 一种是返回桌面后台, 一种是被挤压到单侧城区显示, 或者结束Activity
     * 通过moveTaskToBack或分屏等相关手机操作重写onBackPressed, 使其不回调super.onBackPressed()
     * 缺点: 不够人性化, 需要依赖按钮等自行处理
     */
    fun overrideActivityFinishNoSuper(activity: Activity) {
        // With true, the whole task moves back even when this activity is not its root, so the
        // activity is kept rather than destroyed.
        activity.moveTaskToBack(true)
    }

    fun byLoopPlayMusic() {

    }

    /**
     * 利用启动粘性服务, 杀死后重启
     * 缺点: e.g 被执行强制停止或一键清理
     */
    fun byStartCommand(): Int {
        // Meant as the return value of onStartCommand; the system recreates a sticky service after
        // killing it, calling onStartCommand again with a null intent.
        return Service.START_STICKY
    }

    /**
     * 利用前台服务 原理为: 系统会更高优先级的对待运行的程序
     */
    fun byForegroundService(service: Service, ic_logo: Int, name: String = "", contentText: String = "", remoteViews: RemoteViews? = null) {
        // The defaults pass through unchanged, so a bare call gives empty title and text and no
        // custom view.
        ForegroundService.createNotify(service, ic_logo, name, contentText, remoteViews)
    }

    /**
     * 关闭前台服务
     */
    fun closeForegroundService(service: Service) {
        ForegroundService.closeForegroundService(service)
    }

    /**
     * 开启悬浮窗, 用户可感知体验
     */
    fun openFloatingWindow(activity: Activity) {
        FloatingWindow.showFloat(activity)
    }

    /**
     * 跳转权限弹窗让用户自主选择是否开启本软件电池优化
     * 缺点: 麻烦
     */
    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("BatteryLife")
    fun closePowerSave(activity: Activity) {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        // isIgnoringBatteryOptimizations exists only from API 23, so on older devices this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Once the app is already exempt, no dialog appears, so repeated calls are harmless.
            if (!powerManager.isIgnoringBatteryOptimizations(activity.packageName)) {
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setTitle("提示")
                alertDialog.setMessage("消息推送服务的持续运行需要将本应用加入到电池优化的忽略名单中，点击[确定]在弹出的对话框中选择[允许]")
                alertDialog.setPositiveButton("确定") { dialog, which ->
                    dialog.dismiss()
                    // This action needs a package: URI naming the app itself; the BatteryLife lint
                    // warning about it is suppressed above.
                    val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    intent.data = Uri.parse("package:${activity.packageName}")
                    // Some devices have no activity for this action; the exception is caught so
                    // the button click does not crash.
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
                alertDialog.create().show()
            }
        }
    }

    fun listenerSystemNotify() {

    }

    /**
     * 开启屏幕低电平光亮锁
     * 缺点: 耗电
     */
    fun byWakeLock(context: Context) {
        WakeLock.acquireWakeLock(context)
    }

    /**
     * 释放屏幕低电平光亮锁
     */
    fun releaseWakeLock() {
        WakeLock.releaseWakeLock()
    }

    fun openManufacturerPowerSave() {

    }

    /**
     * 暂时无法实现
     */
    @Deprecated(message = "暂时无法实现")
    fun byManufacturer() {

    }
}
