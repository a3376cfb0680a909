package com.dravozo.aike.entity

/**
 * 一键登录的请求体：token 是一键登录 SDK 给出的本机号码凭证
 */
data class RequestUCOneLogin(
    var token: String
)
