/*
 * Describes one stored attachment: bucket, key, name, size, type, duration, URL and identifiers.
 */
package com.dravozo.aike.entity

data class QiNiuAttachmentResponse(
    val bucket:String,
    val duration:Double,
    val etag:String,
    val id:Int,
    val key:String,
    val name:String,
    val persistentId:String,
    val size:Long,
    val type:String,
    val url:String
)
