/*
 * Hands a downloaded APK to the system installer through an ACTION_VIEW intent and can close the
 * app's task stack afterwards.
 */
package com.dravozo.aike.update.lib

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * 安装下载好的 APK：交给系统安装器（未允许安装未知应用时，系统会先引导开启）
 */
object UpdateUtil {

    /**
     * @param exitApp 为 true 时启动安装后关闭应用
     */
    fun install(activity: Activity, apk: File, exitApp: Boolean) {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apk)
        } else {
            Uri.fromFile(apk)
        }
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
        if (exitApp) activity.finishAffinity()
    }
}
