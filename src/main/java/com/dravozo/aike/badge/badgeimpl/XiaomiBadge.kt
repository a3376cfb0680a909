/*
 * Posts GoogleBadge's notification after writing the count by reflection into a field the standard
 * Notification class lacks. It uses the same id, so either class replaces or cancels the other's
 * badge.
 */
package com.dravozo.aike.badge.badgeimpl

import android.app.NotificationManager
import android.content.Context
import com.dravozo.aike.badge.badgeimpl.base.BaseBadge

/**
 * 小米：角标数量挂在通知的 extraNotification.setMessageCount 上（MIUI 才有该字段）
 */
class XiaomiBadge : BaseBadge() {
    override fun implBadge(context: Context, count: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Zero or a negative count is passed to GoogleBadge, which cancels the shared
        // notification.
        if (count <= 0) {
            GoogleBadge.getInstance().implBadge(context, 0)
            return
        }
        val notification = GoogleBadge.getInstance().buildNotification(context, count)
        // If the field or method is absent, the exception is printed and the notification is still
        // posted, carrying only setNumber.
        try {
            val extra = notification.javaClass.getDeclaredField("extraNotification").get(notification)
            extra.javaClass.getDeclaredMethod("setMessageCount", Int::class.javaPrimitiveType).invoke(extra, count)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        manager.notify(GoogleBadge.NOTIFY_ID, notification)
    }
}
