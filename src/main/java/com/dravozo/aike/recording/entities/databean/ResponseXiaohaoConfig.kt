package com.dravozo.aike.recording.entities.databean

/**
 * 小号配置
 */
data class ResponseXiaohaoConfig(
    var app_type: String
)
