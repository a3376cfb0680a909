/*
 * Installs itself as the process's default uncaught-exception handler, in front of whatever
 * handler was set before. On a crash it logs a device and stack report under the error topic, then
 * passes the crash on. init may run several times: original keeps the first handler seen and
 * previous keeps the latest. The handling flag stops re-entry when a later handler forwards the
 * crash back to this one.
 */
package com.dravozo.aike.utils.crash

import android.content.Context
import android.os.Build
import com.dravozo.aike.utils.PackageUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 未捕获异常：带上设备信息记入日志，再交给之前的处理器（系统 / Bugly）
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    private var context: Context? = null
    /** 第一次 init 时的处理器（系统的） */
    private var original: Thread.UncaughtExceptionHandler? = null
    /** 最近一次 init 时的处理器（可能是在两次 init 之间装上的 Bugly，它又会转回本类） */
    private var previous: Thread.UncaughtExceptionHandler? = null
    /**
     * Volatile, so a crash on any thread while one is being handled sees the flag and goes
     * straight to original.
     */
    @Volatile
    private var handling = false

    /** 可多次调用：已在最前时不动；否则装到最前，之前的处理器排在后面 */
    fun init(context: Context) {
        this.context = context.applicationContext
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // If this handler is already first, returning keeps previous from pointing at this object,
        // which would make the chain call itself.
        if (current === this) return
        // Set only once; later init calls leave it unchanged, so the re-entry branch reaches the
        // handler found at the first init.
        if (original == null) original = current
        previous = current
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // 经后面的处理器又转回来时，直接交给系统的，避免循环
        if (handling) {
            original?.uncaughtException(t, e)
            return
        }
        // Set before logging, so a handler further down that calls back into this one takes the
        // branch above instead of logging again.
        handling = true
        // Any failure while logging is swallowed, so the crash still reaches previous.
        try {
            HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_ERROR, HandleLogEntity.EXCEPTION_HANDLE, collectDeviceInfo(e))
        } catch (ignored: Throwable) {
        }
        previous?.uncaughtException(t, e)
        handling = false
    }

    /** 设备、应用版本与异常堆栈的文字报告 */
    fun collectDeviceInfo(throwable: Throwable): String {
        val sb = StringBuilder()
        // Before init the context is null and the version line is left out.
        context?.let { sb.append("versionName=").append(PackageUtils.getInstance().getVersionName(it)).append('\n') }
        sb.append("brand=").append(Build.BRAND).append('\n')
            .append("model=").append(Build.MODEL).append('\n')
            .append("sdk=").append(Build.VERSION.SDK_INT).append('\n')
            .append("release=").append(Build.VERSION.RELEASE).append('\n')
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        sb.append(writer)
        return sb.toString()
    }

    companion object {
        @JvmField
        val instance = CrashHandler()
        fun getInstance(): CrashHandler = instance
    }
}
