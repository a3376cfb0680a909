package com.dravozo.aike.recording.entities.databean

/**
 * 登录用户信息（RN / H5 传来的 JSON）
 */
data class ResponseUserInfo(
    var id: Long = 0,
    var uid: Int = 0,
    var name: String? = null,
    var phone: String? = null,
    var organization_id: Int = 0,
    var organization_name: String? = null
)
