package com.dravozo.aike.entity

/**
 * 定位结果（回复 H5）
 */
data class LocationCallBack(
    var longitude: Double,
    var latitude: Double
)
