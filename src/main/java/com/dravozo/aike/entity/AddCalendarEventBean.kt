package com.dravozo.aike.entity

/**
 * H5 要写入系统日历的日程：开始/结束为毫秒时间戳，remind 为提前提醒的分钟数（小于 0 不提醒）
 */
data class AddCalendarEventBean(
    var title: String = "",
    var description: String? = null,
    var location: String? = null,
    var startTime: Long = 0,
    var endTime: Long = 0,
    var remind: Int = 0
)
