/*
 * Checks whether the app may post notifications and opens the system screen where the user can
 * change that, through one shared instance. SingletonHolder builds that instance the first time it
 * is read, and the companion hands it out as `instance` or through getInstance().
 */
package com.dravozo.aike.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

class NotificationUtils private constructor() {
    object  SingletonHolder {
        val holder = NotificationUtils()
    }
    fun isNotificationEnabled(context: Context): Boolean {

        // Any exception from the check is reported as false, so callers treat an unreadable state
        // the same as disabled.
        return try {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun goToSetNotification(context: Context){
        val intent = Intent()
        // The first matching branch wins. For example, API 26 and up take the first branch with
        // the standard package extra. API 24 takes the second branch with the "app_package" and
        // "app_uid" extras. Below API 21, the code falls back to the app's details page.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }
            else -> {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
            }
        }
        // This assignment replaces any earlier flags. NEW_TASK is needed because the context may
        // not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    companion object {
        val instance: NotificationUtils = SingletonHolder.holder
        /**
         * The `instance` property already creates a JVM getter named getInstance(). Renaming this
         * function for the JVM avoids that clash, so Java callers use instanceOf().
         */
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }
}
