package com.dravozo.aike.entity

/**
 * @param callCenter 是否开启呼叫中心
 */
data class UserFeatures(
    var callCenter: Boolean = false
)
