/*
 * Combines an st string with a nested RequestAutoLoginUserDevice in one object.
 */
package com.dravozo.aike.entity

data class RequestAutoLogin(
        var st: String,
        var user_device: RequestAutoLoginUserDevice
)
