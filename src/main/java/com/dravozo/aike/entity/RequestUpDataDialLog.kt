package com.dravozo.aike.entity

data class RequestUpDataDialLog(
    var dial_log: DialLog,
    var audio_ids: Array<String>
){
    data class DialLog(
        var talk_time: String,
        var is_connected: String,
        var call_id: String,
        var local_call_number: String? = null
    )
    override fun hashCode(): Int {
        return 31 * dial_log.hashCode() + audio_ids.contentHashCode()
    }

    /**
     * Equal when dial_log is equal and audio_ids hold the same strings in order; hashCode uses
     * the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as RequestUpDataDialLog
        if (dial_log != other.dial_log) return false
        if (!audio_ids.contentEquals(other.audio_ids)) return false
        return true
    }

}
