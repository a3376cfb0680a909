/*
 * Adjusts the activity window's status bar, either making it transparent so content draws beneath
 * it or switching its text and icons between dark and light. Both methods branch on the API level.
 * setStatusBarDarkTheme passes StatusBarHelp a type code chosen by API level and ROM checks, and
 * its return value says whether any branch ran.
 */
package com.dravozo.aike.utils.statusbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtil {
    val DEFAULT_STATUS_BAR_ALPHA = 0 //状态栏遮罩的默认透明度

    private val TAG_KEY_HAVE_SET_OFFSET = -123

    /**
     * 状态栏全透明
     */
    fun setTranslucentStatus(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            // On Lollipop and later, statusBarColor only takes effect with this flag set, and the
            // translucent flags are cleared because they would draw their own scrim over the
            // transparent color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps
            // the reported insets stable while bars show or hide.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = activity.window
            val attributes = window.attributes
            // KitKat has no statusBarColor, so only the translucent flag can be set here; it is
            // read, merged and written back so the other window flags are kept.
            attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            window.attributes = attributes
        }
    }

    /**
     * 设置状态栏深色浅色切换
     *
     * @param dark true：深色字体  false:浅色字体
     */
    fun setStatusBarDarkTheme(activity: Activity?, dark: Boolean): Boolean {
        // Below KitKat nothing is changed and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 类型：3 系统默认，0 MIUI，1 Flyme
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarHelp.setStatusBarFontIconDark(
                    activity,
                    3,
                    dark
                )
            } else if (OSUtils.isMiui()) {
                StatusBarHelp.setStatusBarFontIconDark(
                    activity,
                    0,
                    dark
                )
            } else if (OSUtils.isFlyme()) {
                StatusBarHelp.setStatusBarFontIconDark(
                    activity,
                    1,
                    dark
                )
            } else {
                // KitKat to Lollipop on any other ROM changes nothing and reports false.
                return false
            }

            return true
        }
        return false
    }
}
