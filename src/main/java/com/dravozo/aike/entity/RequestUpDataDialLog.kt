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
        return audio_ids.contentHashCode()
    }

    /**
     * Equal when audio_ids hold the same strings in order, whatever dial_log holds; hashCode uses
     * the same array contents.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as RequestUpDataDialLog
        if (!audio_ids.contentEquals(other.audio_ids)) return false
        return true
    }

}
