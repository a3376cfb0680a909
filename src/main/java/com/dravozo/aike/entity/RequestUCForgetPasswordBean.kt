package com.dravozo.aike.entity

/**
 * 忘记密码：token 来自验证码校验（RandomValidate）
 */
data class RequestUCForgetPasswordBean(
    var phone: String,
    var password: String,
    var token: String
)
