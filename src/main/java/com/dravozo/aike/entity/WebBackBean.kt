/*
 * Immutable pair of a message string and an integer code, wrapped by both WebBackError and
 * WebBackSuccess.
 */
package com.dravozo.aike.entity

data class WebBackBean(
    val message: String,
    val code: Int
)
