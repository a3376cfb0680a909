/*
 * Detects HarmonyOS by calling getOsBrand reflectively on a vendor class. Any failure, such as the
 * class not existing, gives false.
 */
package com.dravozo.aike.utils

/** ROM 判断 */
object Rom {
    /** 鸿蒙系统：com.huawei.system.BuildEx.getOsBrand() 为 harmony */
    fun isHarmonyOs(): Boolean = try {
        val buildEx = Class.forName("com.huawei.system.BuildEx")
        "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx)?.toString(), true)
    } catch (e: Throwable) {
        false
    }
}
