package com.dravozo.aike.entity

/**
 * 校验短信验证码
 */
data class RequestUCRandomValidate(
    var phone: String,
    var code: String
)
