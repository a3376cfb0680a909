/*
 * Pairs a phone string with a code string, both required.
 */
package com.dravozo.aike.entity

data class RequestVerificationOptCode(
    var phone: String,
    var code: String
)
