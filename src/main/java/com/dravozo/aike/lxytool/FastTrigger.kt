/*
 * One timestamp is shared by every caller, so a trigger anywhere blocks all others within
 * duration.
 */
package com.dravozo.aike.lxytool

/**
 * 防止短时间内重复触发
 */
object FastTrigger {
    private var lastTime = 0L

    /** 距上次触发不足 duration 毫秒返回 true；否则记下本次并返回 false */
    @Synchronized
    fun isFastTrigger(duration: Long): Boolean {
        val now = System.currentTimeMillis()
        // The first call always passes. A blocked call leaves lastTime unchanged, so with duration
        // 500, calls at 0, 300 and 600 ms pass, block and pass.
        if (lastTime > 0 && now - lastTime < duration) return true
        lastTime = now
        return false
    }
}
