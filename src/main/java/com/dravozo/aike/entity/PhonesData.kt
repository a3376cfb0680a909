package com.dravozo.aike.entity

/**
 * No field is nullable or defaulted; all five values must be supplied.
 */
data class PhonesData(
        var entity_id: String ,// 实体id
        var entity_name: String ,// 名称
        var is_invisible: Boolean , // 是否隐格
        var customer_id   : String  ,// 客户id
        var customer_name: String// 客户名称
        )
