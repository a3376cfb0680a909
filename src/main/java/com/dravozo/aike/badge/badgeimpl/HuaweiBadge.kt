/*
 * Sets the badge by calling a launcher content provider with the package, the launcher class and
 * the count. A subclass changes only the provider uri.
 */
package com.dravozo.aike.badge.badgeimpl

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.dravozo.aike.badge.badgeimpl.base.BaseBadge

/**
 * 华为：调用桌面的角标 provider（change_badge）
 */
open class HuaweiBadge : BaseBadge() {

    /**
     * Open so HonorBadge can replace it; implBadge reads it on each call.
     */
    protected open val uri = "content://com.huawei.android.launcher.settings/badge/"

    override fun implBadge(context: Context, count: Int) {
        val extra = Bundle()
        extra.putString("package", context.packageName)
        extra.putString("class", getLauncherClassName(context))
        extra.putInt("badgenumber", count)
        // Any exception, such as the provider not existing on this device, is printed and dropped,
        // so the badge stays as it was.
        try {
            context.contentResolver.call(Uri.parse(uri), "change_badge", null, extra)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
