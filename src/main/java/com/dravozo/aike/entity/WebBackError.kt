/*
 * Wraps exactly one WebBackBean under the field name error, mirroring the success field of
 * WebBackSuccess.
 */
package com.dravozo.aike.entity

data class WebBackError(
    val error: WebBackBean
)
