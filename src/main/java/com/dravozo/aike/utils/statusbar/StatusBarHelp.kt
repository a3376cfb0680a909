/*
 * Switches the status bar icons between dark and light. type picks one of three routes: MIUI
 * window extra flags through reflection, a Flyme layout-param field through reflection, or the
 * standard light-status-bar visibility flag from Android 6.0 on.
 */
package com.dravozo.aike.utils.statusbar

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 状态栏字体/图标深浅色
 */
object StatusBarHelp {

    /**
     * @param type 3 系统默认(6.0+)，0 MIUI，1 Flyme
     * @param dark true：深色字体图标  false：浅色
     */
    fun setStatusBarFontIconDark(activity: Activity?, type: Int, dark: Boolean) {
        // A null activity returns without any change.
        val window = activity?.window ?: return
        when (type) {
            // As in the Flyme branch, reflection failures are swallowed on ROMs without these
            // members, and the icons stay as they were.
            0 -> try {
                // MIUI：Window.setExtraFlags(value, mask)
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val flag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
                // setExtraFlags(value, mask) changes only the bits in mask. Passing flag as the
                // value turns dark mode on, 0 turns it off, and other extra flags are untouched.
                window.javaClass.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    .invoke(window, if (dark) flag else 0, flag)
            } catch (e: Exception) {
            }
            1 -> try {
                // Flyme：WindowManager.LayoutParams.meizuFlags 上的 MEIZU_FLAG_DARK_STATUS_BAR_ICON
                val lp = window.attributes
                val bit = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                    .apply { isAccessible = true }.getInt(null)
                val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags").apply { isAccessible = true }
                val flags = meizuFlags.getInt(lp)
                // Sets or clears one bit and keeps the rest. For example, flags 0b0100 with bit
                // 0b0010 give 0b0110 for dark and stay 0b0100 for light. Assigning attributes back
                // is what applies the change.
                meizuFlags.setInt(lp, if (dark) flags or bit else flags and bit.inv())
                window.attributes = lp
            } catch (e: Exception) {
            }
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Any type other than 0 or 1 lands here; below API 23 nothing happens.
                val decor = window.decorView
                val vis = decor.systemUiVisibility
                decor.systemUiVisibility = if (dark) vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                else vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
