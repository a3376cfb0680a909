package com.dravozo.aike.entity

/**
 * 按号码查到的线索 / 客户 / 联系人；entity_class 为 "Lead"、"Customer" 或 "Contact"
 */
data class ResponseFloatInfo(
    var phone: String?,
    var entity_class: String?,
    var entity_id: String?,
    var entity_name: String?,
    var customer_id: String?,
    var customer_name: String?,
    var is_visible: Boolean?
)
