/*
 * Pairs a user token with a nested device-info record.
 */
package com.dravozo.aike.entity

data class RequestUserDevice(
    var user_token: String,
    var user_device: RequestUserDeviceInfo
)
