package com.dravozo.aike.entity

/**
 * 设备语音播放url
 */
data class PlayAudioBean(var url: String)
