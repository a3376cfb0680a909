package com.dravozo.aike.network

/**
 * CRM、登录和小号接口的返回外壳 `{code, message, data}`，code 为 0 表示成功。
 */
data class BaseResult<T>(
    var code: Int? = null,
    var message: String? = null,
    var data: T? = null
)
