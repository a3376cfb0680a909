/*
 * Handles the custom notification broadcast by collapsing the status bar and then opening the URL
 * from the "url" extra. When RNNative.getAppSpeed() is true the URL goes straight to
 * RNNative.linkH5Static; otherwise MainActivity is started with the URL and the action string as
 * extras.
 */
package com.dravozo.aike.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dravozo.aike.activity.MainActivity
import com.dravozo.aike.rn.RNNative

class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null intent the action is null, the null-safe equals yields false, and nothing
        // happens.
        if (intent?.action.equals("android.intent.action.CUSTOM_NOTIFICATION")){
            //收起通知栏
            if (context != null) {
                collapseStatusBar(context)
            }
            val url = intent?.getStringExtra("url")
            if (RNNative.getAppSpeed()) {
                RNNative.linkH5Static(url, null)
            } else {
                val activityIntent = Intent(context, MainActivity::class.java)
                // A receiver's context has no activity task, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activityIntent.putExtra("url", url)
                activityIntent.putExtra("flag", "android.intent.action.CUSTOM_NOTIFICATION")
                context?.startActivity(activityIntent)
            }
        }
    }

    /**
     * 点击通知后收起通知栏
     *
     * @param context
     */
    fun collapseStatusBar(context: Context) {
        try {
            // Reflection is used to call collapsePanels; any failure is caught and only printed,
            // so the URL is still opened.
            val statusBarManager = context.getSystemService("statusbar")
            val collapse = statusBarManager.javaClass.getMethod("collapsePanels")
            collapse.invoke(statusBarManager)
        } catch (localException: Exception) {
            localException.printStackTrace()
        }

    }
}
