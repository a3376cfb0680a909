package com.dravozo.aike.entity

/**
 * 登录信息（也以 JSON 存在 SP 的 app_login_info 中）
 */
data class ResponseLoginData(
    var token: String? = null,
    var user_id: Int = 0,
    var brand: String? = null,
    var corp_id: String? = null,
    var api_host: String? = null
)
