/*
 * Wraps exactly one WebBackBean under the field name success, mirroring the error field of
 * WebBackError.
 */
package com.dravozo.aike.entity

data class WebBackSuccess(
    val success: WebBackBean
)
