package com.dravozo.aike.entity

/**
 * 登录、忘记密码、发送验证码的返回：code 为 0 表示成功，登录时 data 为登录信息
 */
data class ResponseUCLogin(
    var code: Int? = null,
    var message: String? = null,
    var data: ResponseLoginData? = null
)
