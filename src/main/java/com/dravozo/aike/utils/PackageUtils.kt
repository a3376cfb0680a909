/*
 * Singleton that reads this app's own versionName; null when the lookup throws
 * NameNotFoundException or no versionName is set.
 */
package com.dravozo.aike.utils

import android.content.Context
import android.content.pm.PackageManager

/** 应用包信息 */
class PackageUtils private constructor() {

    fun getVersionName(context: Context): String? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    companion object {
        @JvmField
        val instance = PackageUtils()
        fun getInstance(): PackageUtils = instance
    }
}
