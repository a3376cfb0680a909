package com.dravozo.aike.entity

/**
 * 验证码校验通过后给出的 token，用于下一步（如重设密码）
 */
data class RandomValidate(
    var token: String
)
