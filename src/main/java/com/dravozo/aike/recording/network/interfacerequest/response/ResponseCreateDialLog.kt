/*
 * Response for a created call record; DialLog carries its server id and owner ids.
 */
package com.dravozo.aike.recording.network.interfacerequest.response

/**
 * 新建通话记录的返回 {dial_log: {...}}
 */
data class ResponseCreateDialLog(
    var dial_log: DialLog
) {
    data class DialLog(
        var id: Long,
        var caller_id: Long,
        var user_id: Int,
        var organization_id: Int,
        var number: String?
    )
}
