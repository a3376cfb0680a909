/*
 * Registers with the push SDK and saves the client id it reports in AppConfig. For each message,
 * it logs the payload, sends a delivery receipt and posts a notification. The payload is read as
 * JSON leniently: title and text fill the notification with fallbacks, and an lx_badge_number key
 * sets the launcher badge. Tapping the notification broadcasts the raw payload under
 * PushTypeHandle.KEY_EXTRA to the receiver class named by string.
 */
package com.dravozo.aike.pushutils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dravozo.aike.badge.badgeimpl.base.BaseBadge
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.PushConfirm
import com.dravozo.aike.entity.PushDataBean
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.utils.GsonUtil
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.stub.push.PushClient
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * 推送：注册推送服务拿到 clientId；收到消息后回执服务器，并在通知栏显示，
 * 点击通知由 NotificationClickReceiver 处理（消息内容放在 i_notification_extra）。
 */
object PushManager {
    private const val CHANNEL_ID = "push"

    fun initPush(context: Context) {
        val app = context.applicationContext
        PushClient.init(app, object : PushClient.Listener {
            override fun onClientId(clientId: String) {
                AppConfig.pushClientId = clientId
                HandlePostLog.postLogPushServiceTopic("clientId", clientId)
            }

            override fun onMessage(taskId: String, msgId: String, payload: String) {
                HandlePostLog.postLogPushServiceTopic("message", payload)
                confirm(taskId, msgId)
                notify(app, msgId, payload)
            }
        })
    }

    /** 送达回执 */
    private fun confirm(taskId: String, msgId: String) {
        // Subscribed on io with no observeOn, so success is ignored and a failure is only logged,
        // off the main thread.
        NetWorkUtil.getInstance().initRetrofitApi().confirmPush(PushConfirm(taskId, msgId))
            .subscribeOn(Schedulers.io())
            .subscribe({}, { e -> HandlePostLog.postLogPushServiceTopic("confirmPush", "error msg：${e.message}") })
    }

    private fun notify(context: Context, msgId: String, payload: String) {
        // A non-JSON payload becomes an empty object, so the notification still shows the app name
        // and the default text.
        val json = try { JSONObject(payload) } catch (e: Exception) { JSONObject() }
        if (json.has("lx_badge_number")) {
            // The payload is parsed a second time, with Gson, only when the badge key is present.
            BaseBadge.setBadge(context, GsonUtil.instance.gsonToBean(payload, PushDataBean::class.java).lx_badge_number)
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "消息推送", NotificationManager.IMPORTANCE_HIGH))
        }
        // 清单里的 NotificationClickReceiver
        val click = Intent().setClassName(context, "com.dravozo.aike.receiver.NotificationClickReceiver")
            .putExtra(PushTypeHandle.KEY_EXTRA, payload)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(json.optString("title").ifEmpty { context.applicationInfo.loadLabel(context.packageManager).toString() })
            .setContentText(json.optString("text").ifEmpty { "您有一条新消息" })
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getBroadcast(context, msgId.hashCode(), click,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        manager.notify(msgId.hashCode(), notification)
    }
}
