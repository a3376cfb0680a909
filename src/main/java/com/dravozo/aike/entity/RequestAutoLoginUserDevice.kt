/*
 * Groups seven non-null strings covering app type, client, device, model, platform and system
 * version, with snake_case property names.
 */
package com.dravozo.aike.entity

data class RequestAutoLoginUserDevice(
        var app_type: String,
        var client_id: String,
        var device_id: String,
        var device_model: String,
        var platform: String,
        var system_version: String,
        var device: String
)
