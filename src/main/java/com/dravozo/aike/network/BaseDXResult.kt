package com.dravozo.aike.network

/**
 * 电信回拨（DX）接口的返回外壳 `{error_code, message, data}`，error_code 为 0 表示成功。
 */
data class BaseDXResult<T>(
    var error_code: Int? = null,
    var message: String? = null,
    var data: T
)
