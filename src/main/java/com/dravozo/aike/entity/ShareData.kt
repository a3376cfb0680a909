/*
 * Share fields; path and miniAppId are nullable and default to empty strings when omitted.
 */
package com.dravozo.aike.entity

data class ShareData(
    var type: Int,
    var url: String,
    var title: String,
    var content: String,
    var image: String,
    var path: String? = "",
    var miniAppId: String? = ""

)
