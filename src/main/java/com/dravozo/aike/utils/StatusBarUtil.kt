/*
 * Makes the activity's status bar translucent, sets its colour and picks dark or light icons
 * through the statusbar package's helper. Unless full screen, it then pushes the root layout down
 * by the status bar height so content starts below the bar.
 */
package com.dravozo.aike.utils

import android.app.Activity
import android.view.View
import com.dravozo.aike.R
import com.dravozo.aike.utils.statusbar.StatusBarUtil as BaseStatusBarUtil

/**
 * 沉浸式状态栏（透明化与深浅色见 utils/statusbar/StatusBarUtil）
 */
object StatusBarUtil {

    /**
     * 内容延伸到状态栏下
     * @param root 页面根布局，不全屏时加上状态栏高度的顶部内边距（只加一次）
     * @param darkFont 状态栏深色字体
     * @param fullScreen true：内容顶到状态栏，不留内边距
     * @param color 状态栏颜色，0 为透明
     */
    fun setImmersiveStatusBar(activity: Activity, root: View, darkFont: Boolean, fullScreen: Boolean, color: Int) {
        BaseStatusBarUtil.setTranslucentStatus(activity)
        activity.window.statusBarColor = color
        BaseStatusBarUtil.setStatusBarDarkTheme(activity, darkFont)
        // The view tag marks a root that already got the padding, so a repeated call adds the
        // height only once. With a 72 px bar and paddingTop 0, the top padding stays 72 rather
        // than becoming 144.
        if (!fullScreen && root.getTag(R.id.tag_status_bar_padding) == null) {
            root.setPadding(root.paddingLeft, root.paddingTop + getStatusBarHeight(activity), root.paddingRight, root.paddingBottom)
            root.setTag(R.id.tag_status_bar_padding, true)
        }
    }

    private fun getStatusBarHeight(activity: Activity): Int {
        // Looks up the framework dimen by name; an id of 0 means it was not found, which gives no
        // padding.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
