/*
 * From Android O a service started this way must use startForegroundService, and the service is
 * then expected to call startForeground soon; older versions use startService.
 */
package com.dravozo.aike.utils

import android.app.Activity
import android.content.Intent
import android.os.Build
import com.dravozo.aike.keepalive.foregroundservice.KeepAliveService

/** 启动保活前台服务 */
fun openForegroundService(activity: Activity) {
    val intent = Intent(activity, KeepAliveService::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        activity.startForegroundService(intent)
    } else {
        activity.startService(intent)
    }
}
