/*
 * Singleton time helpers: the current time and conversions between epoch milliseconds and strings,
 * defaulting to "yyyy-MM-dd HH:mm:ss" in the device locale.
 */
package com.dravozo.aike.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间工具（lxytool.DateUtils 即此类）
 */
class DateUtils private constructor() {

    val nowMills: Long
        get() = System.currentTimeMillis()

    val nowDate: Date
        get() = Date()

    /** 当前时间，默认格式 yyyy-MM-dd HH:mm:ss */
    val nowString: String
        get() = millis2String(nowMills)

    fun getNowString(pattern: String): String = millis2String(nowMills, getSimpleDateFormat(pattern))

    /**
     * A new SimpleDateFormat is built on each call; the default arguments below use it, so default
     * conversions never share a formatter.
     */
    fun getSimpleDateFormat(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())

    fun millis2String(millis: Long, format: SimpleDateFormat = getSimpleDateFormat(DEFAULT_PATTERN)): String =
        format.format(Date(millis))

    /** 解析失败返回 -1 */
    fun string2Millis(time: String?, format: SimpleDateFormat = getSimpleDateFormat(DEFAULT_PATTERN)): Long {
        // Null input, text that throws ParseException and a null parse result all give -1.
        if (time == null) return -1
        return try {
            format.parse(time)?.time ?: -1
        } catch (e: ParseException) {
            -1
        }
    }

    companion object {
        const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

        @JvmField
        val instance = DateUtils()
        fun getInstance(): DateUtils = instance
    }
}
