package com.dravozo.aike.recording.entities.enums

/**
 * description：异常类型
 */
enum class ErrorType
