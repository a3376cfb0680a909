/*
 * Pairs a phone string with a Long time; deprecated at warning level, with no message.
 */
package com.dravozo.aike.recording.entities.databean

@Deprecated("")
data class PhoneBean(
    val time: Long,
    val phone: String
)
