/*
 * Gson maps a JSON app-version record onto these fields: current, minimum and maximum version
 * strings, download and image URLs, and enable and force-update flags.
 */
package com.dravozo.aike.entity

import com.google.gson.annotations.SerializedName

data class AppVersionData(
    @SerializedName("createdAt")
    val createdAt: String = "",
    @SerializedName("currentVersion")
    val currentVersion: String = "",
    @SerializedName("deviceType")
    val deviceType: String = "",
    @SerializedName("downloadUrl")
    val downloadUrl: String = "",
    @SerializedName("enable")
    val enable: Boolean = false,
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    @SerializedName("maxVersion")
    val maxVersion: String = "",
    @SerializedName("minVersion")
    val minVersion: String = "",
    @SerializedName("forceUpdate")
    val forceUpdate: Boolean = false
)
