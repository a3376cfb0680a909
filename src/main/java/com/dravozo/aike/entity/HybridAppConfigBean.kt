package com.dravozo.aike.entity

/**
 * H5 切换企业时传来的配置：{user: {id, token}, org: {corpId}, features: {callCenter}}
 */
data class HybridAppConfigBean(
    var user: User? = null,
    var org: Org? = null,
    var features: Features? = null
) {
    data class User(var id: String? = null, var token: String? = null)
    data class Org(var corpId: String? = null)
    data class Features(var callCenter: Boolean? = null)
}
