/*
 * Gson maps the update-check response envelope here: status code, message, and a nullable
 * per-platform payload.
 */
package com.dravozo.aike.update.javabean

import com.google.gson.annotations.SerializedName

data class ResponseUpdateCheckBean (
    @SerializedName("data") val data: UpdateCheckTypeBean? = null,
    @SerializedName("code") val errorCode:Int = 0,
    @SerializedName("message") val message:String =""
)
