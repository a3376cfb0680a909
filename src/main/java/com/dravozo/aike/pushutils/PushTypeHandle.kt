/*
 * Reads a push payload from an intent. Dial payloads are stored as AppConfig.pushBean, and page
 * payloads are kept in pendingUrl until handleClickNotification broadcasts them within the app
 * package.
 */
package com.dravozo.aike.pushutils

import android.content.Intent
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.recording.entities.databean.DialMsgBean
import com.dravozo.aike.utils.GsonUtil
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.utils.appContext
import org.json.JSONObject

/**
 * 推送内容（JSON，放在 intent 的 i_notification_extra 里）：
 * - 拨号：DialMsgBean 的字段，push_type 11（私人号）/ 12（中间号），存入 AppConfig.pushBean，回到前台时由拨号流程处理；
 * - 打开页面：{"url": "..."}，回到前台时 handleClickNotification 交给 NotificationBroadcastReceiver 打开。
 */
object PushTypeHandle {
    const val KEY_EXTRA = "i_notification_extra"

    @Volatile
    private var pendingUrl: String? = null

    fun parseIntent(intent: Intent?, tag: String) {
        val payload = intent?.getStringExtra(KEY_EXTRA)
        // A null intent, a missing extra or an empty string returns before anything is logged.
        if (payload.isNullOrEmpty()) return
        HandlePostLog.postLogPushServiceTopic("parseIntent_$tag", payload)
        // "logout" 等非 JSON 内容由调用方自己处理
        val json = try { JSONObject(payload) } catch (e: Exception) { return }
        val pushType = json.optInt("push_type")
        // push_type reads 0 when absent, so a payload with no dial type and no url is only logged.
        if (pushType == 11 || pushType == 12) {
            AppConfig.pushBean = GsonUtil.getInstance().gsonToBean(payload, DialMsgBean::class.java)
        } else if (json.optString("url").isNotEmpty()) {
            pendingUrl = json.optString("url")
        }
    }

    /** 打开点击通知时记下的页面 */
    fun handleClickNotification() {
        val url = pendingUrl ?: return
        // Clearing before the broadcast means a stored url is sent once, however often this is
        // called.
        pendingUrl = null
        val context = appContext
        context.sendBroadcast(
            Intent("android.intent.action.CUSTOM_NOTIFICATION").setPackage(context.packageName).putExtra("url", url)
        )
    }
}
