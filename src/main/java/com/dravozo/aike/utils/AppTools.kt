/*
 * Top-level helpers: a reflection-based Application getter that toast and getAppFile build on,
 * main-thread toasts, app-private files, version-name-to-number conversion and a click debouncer.
 */
package com.dravozo.aike.utils

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.io.File

/**
 * 应用的 Application（取自当前进程的 ActivityThread，Application.onCreate 之前即可用）
 */
val appContext: Application
    @SuppressLint("PrivateApi")
    get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

/** 在主线程弹出 Toast */
fun toast(msg: String) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
    } else {
        // Off the main thread the toast is posted to a main-looper Handler, because Toast needs a
        // Looper thread.
        Handler(Looper.getMainLooper()).post { Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show() }
    }
}

fun getColor(resId: Int, context: Context): Int = ContextCompat.getColor(context, resId)

/** 应用私有目录下的文件 */
fun getAppFile(name: String): File = File(appContext.filesDir, name)

/**
 * 版本名转可比较的数字："v6.1.6.2" -> 6010602，每段取 0-99，不足四段补 0
 */
fun getVersionCode(version: String): Int {
    val parts = version.trim().trimStart('v', 'V').split(".")
    var code = 0
    for (i in 0 until 4) {
        // A missing or non-numeric segment counts as 0, a segment above 99 is clamped, and
        // segments after the fourth are ignored. For example, "2.10.abc" gives 2, 10, 0, 0, which
        // is 2100000.
        val n = parts.getOrNull(i)?.toIntOrNull() ?: 0
        code = code * 100 + n.coerceIn(0, 99)
    }
    return code
}

/** 防抖点击：间隔内的重复点击忽略 */
fun View.clickAntiShake(interval: Long = 800, action: () -> Unit) {
    // last is captured per call, so each view gets its own timer; starting at 0 lets the first
    // click through.
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= interval) {
            last = now
            action()
        }
    }
}
