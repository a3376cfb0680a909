/*
 * Keeps one process-wide badge count and shows it on the launcher icon through an implementation
 * chosen by device brand. Each public call in the companion first updates the stored count and
 * then goes through badge, which reads the brand and calls implBadge on the matching subclass.
 * Subclasses only implement implBadge and can call getLauncherClassName to name the launcher
 * activity.
 */
package com.dravozo.aike.badge.badgeimpl.base

import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.dravozo.aike.badge.badgeimpl.GoogleBadge
import com.dravozo.aike.badge.badgeimpl.HonorBadge
import com.dravozo.aike.badge.badgeimpl.HuaweiBadge
import com.dravozo.aike.badge.badgeimpl.SamsungBadge
import com.dravozo.aike.badge.badgeimpl.VivoBadge
import com.dravozo.aike.badge.badgeimpl.XiaomiBadge
import com.dravozo.aike.badge.utils.SystemUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseBadge {

    /**
     * Receives the count after the companion has stored it. onAppToBackground calls it on the main
     * dispatcher; the other entry points call it on the caller's thread.
     */
    internal abstract fun implBadge(context: Context, count: Int)


    /**
     * Returns an empty string when the package has no launch intent or the intent has no
     * component, so callers must handle "".
     */
    protected fun getLauncherClassName(context: Context): String {
        val componentName = getLauncherComponentName(context)
        return componentName?.className ?: ""
    }

    private fun getLauncherComponentName(context: Context): ComponentName? {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        return intent?.component
    }

    companion object {

        /**
         * Shared by every entry point. onAppToBackground reads it again after its delay, so any
         * change made during the wait is the value that gets applied.
         */
        private var badgeCount = 0;

        fun setBadge(context: Context, count: Int) {
            this.badgeCount = count;
            badge(context, this.badgeCount)
        }

        fun setBadgeIncr(context: Context) {
            this.badgeCount += 1;
            badge(context, this.badgeCount)
        }

        fun setBadgeDecr(context: Context) {
            // Stops at 0: decrementing from 0 leaves 0.
            if (this.badgeCount > 0) this.badgeCount -= 1;
            badge(context, this.badgeCount)
        }

        fun cleanBadge(context: Context) {
            this.badgeCount = 0;
            badge(context, 0)
        }

        // Re-applies a positive badge count shortly after the app goes to the background
        fun onAppToBackground(context: Context) {
            GlobalScope.launch(Dispatchers.Main) {
                // A zero count skips both the delay and the re-apply, so a cleared badge is never
                // pushed again here.
                if (this@Companion.badgeCount <= 0) {
                    return@launch
                }
                delay(500)
                badge(context, this@Companion.badgeCount);
            }
        }

        // Picks the badge implementation matching the device brand
        private fun badge(context: Context, count: Int) {
            val brand = SystemUtil.getDeviceBrand()
            Log.d("DEBUG", brand)
            // Brand values are lowercase because getDeviceBrand lowercases with an English locale.
            // Any brand that matches no case falls back to the shared GoogleBadge instance. Some
            // branches build a new object on every call, while others reuse getInstance.
            when (brand) {
                "huawei" -> HuaweiBadge().implBadge(context, count)
                "xiaomi" -> XiaomiBadge().implBadge(context, count)
                "oppo" -> GoogleBadge.getInstance().implBadge(context, count)
                "vivo" -> VivoBadge().implBadge(context, count)
                "honor" -> HonorBadge().implBadge(context, count)
                "samsung" -> SamsungBadge.getInstance().implBadge(context, count)
                else -> {
                    Log.d("DEBUG", "官方实现方式")
                    GoogleBadge.getInstance().implBadge(context, count)
                }
            }
        }
    }
}
