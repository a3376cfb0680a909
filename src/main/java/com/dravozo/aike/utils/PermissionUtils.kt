/*
 * Wraps AndPermission runtime requests and the overlay check. The three request methods differ in
 * how they report: a single Boolean, a Boolean plus a settings prompt after a permanent denial, or
 * a PermissionListener that separates rationale, denial and permanent denial. The settings prompt
 * appears only when the context is an Activity.
 */
package com.dravozo.aike.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.dravozo.aike.listener.PermissionListener
import com.yanzhenjie.permission.AndPermission

/**
 * 运行时权限、悬浮窗权限（lxytool.PermissionUtils 交给此类）
 */
class PermissionUtils private constructor() {

    /** 申请权限，结果为是否全部通过；已全部授予时直接回调 */
    fun checkPermissions(context: Context, permissions: Array<String>, callback: (Boolean) -> Unit) {
        // When everything is already granted no request is made, and callback(true) runs before
        // this method returns.
        if (AndPermission.hasPermissions(context, *permissions)) {
            callback(true)
            return
        }
        AndPermission.with(context).runtime().permission(*permissions)
            .onGranted { callback(true) }
            .onDenied { callback(false) }
            .start()
    }

    /** 申请权限；被永久拒绝时弹出 tip，引导去设置页开启 */
    fun permissionsCheckAndTip(context: Context, tip: String, permissions: Array<String>, callback: (Boolean) -> Unit) {
        checkPermissions(context, permissions) { granted ->
            if (!granted && AndPermission.hasAlwaysDeniedPermission(context, permissions.toList())) {
                // The prompt appears only after a denial the library reports as permanent;
                // callback still receives false either way.
                showSettingsTip(context, tip, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.packageName)))
            }
            callback(granted)
        }
    }

    /** 申请权限，结果交给 PermissionListener */
    fun getPermissions(context: Context, listener: PermissionListener, vararg permissions: String) {
        AndPermission.with(context).runtime().permission(*permissions)
            .rationale { c, data, executor -> listener.onRationale(c, data, executor) }
            .onGranted { listener.onGranted(it) }
            .onDenied {
                // onDeniedAlways is called for a permanent refusal and onDenied otherwise; this
                // method has no hasPermissions shortcut.
                if (AndPermission.hasAlwaysDeniedPermission(context, it)) listener.onDeniedAlways(context, it)
                else listener.onDenied(context, it)
            }
            .start()
    }

    /** 悬浮窗权限；未开启且 showTip 时提示去设置页开启 */
    fun checkFloating(activity: Activity, showTip: Boolean = true, callback: (Boolean) -> Unit) {
        // Below Android M overlays need no runtime grant, so they count as granted.
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)
        if (!granted && showTip) {
            showSettingsTip(activity, "请开启悬浮窗权限", Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.packageName)))
        }
        // callback gets the current state at once and doesn't wait for the user to return from
        // settings.
        callback(granted)
    }

    private fun showSettingsTip(context: Context, tip: String, intent: Intent) {
        // Without an Activity there is nothing to host the dialog, so the tip is skipped.
        if (context !is Activity) return
        AlertDialog.Builder(context)
            .setMessage(tip)
            .setNegativeButton("取消", null)
            .setPositiveButton("去开启") { _, _ -> context.startActivity(intent) }
            .show()
    }

    companion object {
        @JvmField
        val instance = PermissionUtils()
        fun getInstance(): PermissionUtils = instance
    }
}
