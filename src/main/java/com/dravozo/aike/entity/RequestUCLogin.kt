package com.dravozo.aike.entity

/**
 * 账号密码登录的请求体
 */
data class RequestUCLogin(
    var phone: String,
    var password: String
)
