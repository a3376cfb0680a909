/*
 * Groups six mutable string fields, all required, with snake_case names.
 */
package com.dravozo.aike.entity

data class RequestUserDeviceInfo(
    var client_id: String,
    var device_model: String,
    var system_version: String,
    var platform: String,
    var device_id: String,
    var app_type: String
)
