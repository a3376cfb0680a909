/*
 * Holds at most one partial wake lock, which keeps the CPU running while the screen is off, from
 * acquireWakeLock until releaseWakeLock.
 */
package com.dravozo.aike.keepalive.wakelock

import android.content.Context
import android.os.PowerManager

object WakeLock {

    private var wakeLock: PowerManager.WakeLock? = null//持有电源锁

    //获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
    fun acquireWakeLock(context: Context) {
        try {
            // A second call while a lock is held does nothing, so calls do not nest and one
            // release frees the lock.
            if (null == wakeLock) {
                val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                    "WL" + context.packageName
                )
                wakeLock?.acquire()
            }
        } catch (e: Exception) {
        }
    }

    //释放电源锁
    fun releaseWakeLock() {
        wakeLock?.release()
        wakeLock = null
    }
}
