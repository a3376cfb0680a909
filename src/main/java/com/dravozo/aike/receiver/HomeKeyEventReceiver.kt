/*
 * Listens for the close-system-dialogs broadcast and records on the application singleton whether
 * the home key caused it: reason "homekey" sets ishomeKeyEvent to true, reason "recentapps" sets
 * it to false, and any other reason or action leaves it unchanged.
 */
package com.dravozo.aike.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.dravozo.aike.AKApplication

class HomeKeyEventReceiver : BroadcastReceiver() {

    var SYSTEM_REASON = "reason"
    var SYSTEM_HOME_KEY = "homekey"
    var SYSTEM_HOME_RECENT_APPS = "recentapps"
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
            val reason = intent.getStringExtra(SYSTEM_REASON)
            if (SYSTEM_HOME_KEY == reason) {
                Log.d(HomeKeyEventReceiver::class.java.simpleName,"点击HOME键退出应用。。。")
                AKApplication.getInstance().ishomeKeyEvent = true
            } else if (SYSTEM_HOME_RECENT_APPS == reason) {
                AKApplication.getInstance().ishomeKeyEvent = false
            }
        }
    }


}
