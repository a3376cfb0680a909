package com.dravozo.aike.entity

/**
 * 七牛上传凭证；effective_time 为有效秒数
 */
data class ResponseQiNiuToken(
    var uptoken: String,
    var effective_time: Long
)
