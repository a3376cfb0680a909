/*
 * Describes one platform's release as Gson-mapped text fields. Every parameter has a default, so
 * Kotlin also gives Gson a no-arg constructor, and omitted keys stay empty strings.
 */
package com.dravozo.aike.update.javabean

import com.google.gson.annotations.SerializedName

data class UpdateCheckBean (
    @SerializedName("title") val title:String = "",
    @SerializedName("desc") val desc:String = "",
    @SerializedName("force") val force:String= "",
    @SerializedName("url") val url:String= "",
    @SerializedName("version") val version:String= "",
    @SerializedName("icon") val icon:String= "",
    @SerializedName("download") val download:String= "",
    @SerializedName("runContext") val runContext:String= "",
    @SerializedName("qrCode") val qrCode:String= "",
    @SerializedName("time") val time:String= ""
)
