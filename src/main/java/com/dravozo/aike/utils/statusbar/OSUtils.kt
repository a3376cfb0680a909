/*
 * Detects MIUI by reading a system property through reflection and Flyme from Build.DISPLAY.
 * Reports the full screen size in pixels from the system resources.
 */
package com.dravozo.aike.utils.statusbar

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Build

/**
 * ROM 判断与屏幕尺寸
 */
object OSUtils {

    /** MIUI：系统属性 ro.miui.ui.version.name 不为空 */
    @JvmStatic
    fun isMiui(): Boolean = !getSystemProperty("ro.miui.ui.version.name").isNullOrEmpty()

    /** Flyme：版本号里带 flyme */
    @JvmStatic
    fun isFlyme(): Boolean = Build.DISPLAY?.contains("flyme", true) == true

    /** 屏幕宽度(px) */
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** 屏幕高度(px) */
    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    @SuppressLint("PrivateApi")
    private fun getSystemProperty(key: String): String? = try {
        // Reflective call to the hidden SystemProperties.get(String). Any failure yields null,
        // which isMiui treats as not MIUI.
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as String?
    } catch (e: Exception) {
        null
    }
}
