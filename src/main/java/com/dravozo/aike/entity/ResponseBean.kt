package com.dravozo.aike.entity

//请求返回值
data class ResponseBean(
    var code: Int,
    var message: String?,
    var error: String?
)
