/*
 * Immutable record of an integer id, a file_url string and a duration kept as text, not a number.
 */
package com.dravozo.aike.entity

data class UploadRecordBean(
    val id: Int,
    val file_url: String,
    val duration: String
)
