package com.dravozo.aike.recording.network.interfacerequest.request

/**
 * 新建通话记录的请求体 {dial_log: {...}}
 */
data class RequestCreateDialog(
    var dial_log: DialLog
) {
    /**
     * name / name_type（第 5、6 位）与 start_time / end_time 可省略
     */
    data class DialLog(
        var ext: String?,
        var contact_id: String?,
        var caller_type: String?,
        var caller_id: String?,
        var name: String? = null,
        var name_type: String? = null,
        var phone_number: String?,
        var dial_type: String?,
        var phone_type: String?,
        var call_mode: String?,
        var start_time: String? = null,
        var end_time: String? = null
    )
}
