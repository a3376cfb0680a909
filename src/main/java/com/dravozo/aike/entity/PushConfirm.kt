package com.dravozo.aike.entity

/**
 * 推送送达回执
 */
data class PushConfirm(
    var task_id: String?,
    var msg_id: String?
)
