/*
 * Sets the badge by broadcasting the package, the launcher class name and the count.
 */
package com.dravozo.aike.badge.badgeimpl

import android.content.Context
import android.content.Intent
import com.dravozo.aike.badge.badgeimpl.base.BaseBadge

/**
 * vivo：向桌面发送角标数量广播
 */
class VivoBadge : BaseBadge() {
    override fun implBadge(context: Context, count: Int) {
        val intent = Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
        intent.putExtra("packageName", context.packageName)
        intent.putExtra("className", getLauncherClassName(context))
        intent.putExtra("notificationNum", count)
        // Lets the broadcast also reach receivers in packages that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        context.sendBroadcast(intent)
    }
}
