/*
 * Models a response; SerializedName keys map JSON fields like error_code onto Kotlin names.
 */
package com.dravozo.aike.entity

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a no-argument constructor exists.
 */
data class ResponseAppVersion(
    @SerializedName("data")
    val data: List<AppVersionData> = listOf(),
    @SerializedName("error_code")
    val errorCode: Int = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("requestId")
    val requestId: String = "",
    @SerializedName("status")
    val status: String = ""
)
