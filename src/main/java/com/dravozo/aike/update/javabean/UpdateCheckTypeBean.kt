/*
 * Groups release details by platform; either entry stays null when omitted.
 */
package com.dravozo.aike.update.javabean

import com.google.gson.annotations.SerializedName

data class UpdateCheckTypeBean (
    @SerializedName("android") val android: UpdateCheckBean? = null,
    @SerializedName("ios") val ios: UpdateCheckBean? = null
)
