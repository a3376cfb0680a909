/*
 * Shows the unread count as a launcher badge through one notification that carries the count in
 * setNumber. implBadge posts that notification, or cancels it for a count of zero or less.
 * buildNotification builds it and is also used by XiaomiBadge. Every post reuses NOTIFY_ID, so a
 * new count replaces the earlier notification rather than adding a second one. One shared instance
 * comes from getInstance.
 */
package com.dravozo.aike.badge.badgeimpl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dravozo.aike.badge.badgeimpl.base.BaseBadge

/**
 * 官方方式：桌面角标来自通知，发一条带数量（setNumber）的通知，数量为 0 时撤掉它
 */
class GoogleBadge private constructor() : BaseBadge() {

    companion object {
        private const val CHANNEL_ID = "badge"
        /**
         * Internal so XiaomiBadge posts under the same id, which lets a zero count from either
         * class cancel the one notification.
         */
        internal const val NOTIFY_ID = 1001
        private val sInstance by lazy { GoogleBadge() }
        fun getInstance(): GoogleBadge = sInstance
    }

    override fun implBadge(context: Context, count: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Zero or a negative count clears the badge by cancelling the notification; nothing is
        // posted with a count of 0.
        if (count <= 0) {
            manager.cancel(NOTIFY_ID)
            return
        }
        manager.notify(NOTIFY_ID, buildNotification(context, count))
    }

    /** 带角标数量的通知（点击打开应用） */
    internal fun buildNotification(context: Context, count: Int): Notification {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists does not add a second one, so this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "未读消息", NotificationManager.IMPORTANCE_DEFAULT)
            channel.setShowBadge(true)
            manager.createNotificationChannel(channel)
        }
        // Null when the package has no launch activity; the notification is then built without a
        // tap action.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setContentText("您有${count}条未读消息")
            .setNumber(count)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setAutoCancel(true)
            .apply {
                // FLAG_IMMUTABLE is passed because the intent is only launched, never filled in.
                if (launch != null) setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
            }
            .build()
    }
}
