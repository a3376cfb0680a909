/*
 * Holds a follow-up name plus a setting id that is allowed to be null.
 */
package com.dravozo.aike.entity

data class CustomFollowUpInfo(
        var name: String,
    //自定义类型id
        var customer_common_setting_id: String?
)
