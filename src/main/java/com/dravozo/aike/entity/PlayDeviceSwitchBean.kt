package com.dravozo.aike.entity

/**
 * 其他设备唤起时尝试将设备设置为本机播放
 */
data class PlayDeviceSwitchBean(
        var device_type: String
)
