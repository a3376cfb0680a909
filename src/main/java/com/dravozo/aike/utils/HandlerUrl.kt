/*
 * Single entry point to the home screen. The choice between the RN home and the H5 home is read
 * when the method is called, so it follows the current value of RNNative.getAppSpeed().
 */
package com.dravozo.aike.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dravozo.aike.activity.MainActivity
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.rn.RNNative

object HandlerUrl {

    /**
     * 进入首页：极速模式(RN)打开 RN 首页（清单里 RNActivity 的 aike://rn 链接），否则打开 H5 首页 MainActivity。
     * 从 Activity（启动页）进入时关闭它。
     */
    @JvmStatic
    fun toHomeActivity(context: Context) {
        val intent = if (RNNative.getAppSpeed()) {
            Intent(Intent.ACTION_VIEW, Uri.parse("aike://rn?moduleName=lxyMain&initPath=/home"))
                .setPackage(context.packageName)
        } else {
            Intent(context, MainActivity::class.java).putExtra("url", NetWorkConfig.hybridUrl)
        }
        // A non-Activity context has no task to start into, so NEW_TASK is required; only an
        // Activity caller is finished afterwards.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        if (context is Activity) context.finish()
    }
}
