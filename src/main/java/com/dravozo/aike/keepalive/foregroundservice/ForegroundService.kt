/*
 * Puts a service into the foreground with an ongoing notification and takes it out again.
 * createNotify builds the notification in getNotification and hands it to startForeground with id
 * 1, and closeForegroundService stops the foreground state and removes that notification. On API
 * 26 and later a channel is registered first, and its id and the id given to the builder are the
 * same package-based string, so the two must stay equal.
 */
package com.dravozo.aike.keepalive.foregroundservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

/**
 * 前台服务
 *
 */
object ForegroundService {

    /**
     * @param name 通道的名字
     * @param contentText 通知栏显示的内容
     * @param ic_logo logo
     * @param remoteViews 自定义通知栏的布局
     */
    fun createNotify(
        service: Service,
        ic_logo: Int,
        name: String = "",
        contentText: String = "",
        remoteViews: RemoteViews? = null
    ) {
        service.startForeground(1, getNotification(service, name, contentText, ic_logo, remoteViews))
    }

    //关闭前台服务，并且移除通知栏
    fun closeForegroundService(service: Service) {
        service.stopForeground(true)
    }

    private fun getNotification(
        service: Service,
        name: String,
        contentText: String,
        ic_logo: Int,
        remoteViews: RemoteViews?
    ): Notification {
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; below that, the priority set on the builder decides how
        // the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                "Keep_alive_${service.packageName}",
                "通知管理界面的解释:\n不能关闭该通知，否则可能导致软件运行不正常。",
                NotificationManager.IMPORTANCE_LOW
            )

            //是否要绕过“请勿打扰”模式
            mChannel.setBypassDnd(true)
            //是否振动
            mChannel.enableVibration(true)
            mChannel.vibrationPattern = longArrayOf(100, 400, 100)
            // 设置渠道名称
            mChannel.name = if (TextUtils.isEmpty(name)) "常驻通知" else name
            //通道描述
            mChannel.description = "若该通知消失请及时重启APP"
            //锁屏是否显示
            mChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            mChannel.setShowBadge(true)

            // For a channel that already exists, this only updates its name and description; the
            // other settings keep the values from the first creation.
            manager.createNotificationChannel(mChannel)
        }
        /**
         * 构建通知栏 （通知栏提示的内容）
         */
        val builder = NotificationCompat.Builder(service, "Keep_alive_${service.packageName}")

        // Only the expanded view is custom; the collapsed view still shows the title and text set
        // below.
        if (remoteViews != null) {
            //大视图
            builder.setCustomBigContentView(remoteViews)
        }
        builder.setSmallIcon(ic_logo)//小图标
            .setContentTitle(contentText)
            .setContentText("若该通知消失请及时重启APP")
            .setWhen(System.currentTimeMillis())
            .setOngoing(true)
            .setAutoCancel(false)
        builder.priority = NotificationCompat.PRIORITY_MAX
        val notification = builder.build() //下面需要再次配置通知的参数
        // The flags are OR-ed onto those set by build(); the ongoing and no-clear flags keep users
        // from clearing the notification.
        notification.flags  = notification.flags or Notification.FLAG_FOREGROUND_SERVICE
        notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
        notification.flags =
            notification.flags or Notification.FLAG_NO_CLEAR
        return notification
    }
}
