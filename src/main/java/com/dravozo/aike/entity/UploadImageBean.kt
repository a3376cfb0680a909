/*
 * Immutable pairing of an integer id with a url string; data class equality compares both.
 */
package com.dravozo.aike.entity

data class UploadImageBean(
    val id: Int,
    val url: String
)
