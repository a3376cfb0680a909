/*
 * Sets the badge by broadcasting the count with the package and launcher class names. One shared
 * instance comes from getInstance.
 */
package com.dravozo.aike.badge.badgeimpl

import android.content.Context
import android.content.Intent
import com.dravozo.aike.badge.badgeimpl.base.BaseBadge

/**
 * 三星：向桌面发送 BADGE_COUNT_UPDATE 广播
 */
class SamsungBadge private constructor() : BaseBadge() {

    companion object {
        private val sInstance by lazy { SamsungBadge() }
        fun getInstance(): SamsungBadge = sInstance
    }

    /**
     * A count of 0 is broadcast like any other value; this class has no separate clearing path.
     */
    override fun implBadge(context: Context, count: Int) {
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", getLauncherClassName(context))
        context.sendBroadcast(intent)
    }
}
