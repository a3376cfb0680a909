package com.dravozo.aike.entity

/**
 * 获取麦克风使用权，授权没通过
 *
 * 通过了麦克风授权回调
 */
data class MicrophonEnableBean(var isEnable:Boolean)
