package com.dravozo.aike.entity

/**
 * description: 推送消息的实体
 */
data class TransmissionContent(
    var push_type: Int,
    var action: Int?
)
