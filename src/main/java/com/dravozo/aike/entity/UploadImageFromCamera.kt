/*
 * Holds four nullable settings, so each may be absent; only stickers can be reassigned after
 * construction.
 */
package com.dravozo.aike.entity

data class UploadImageFromCamera(
    val compression: Boolean?,
    val quality: Int?,
    val resize: Int?,
    var stickers: Stickers?
)
