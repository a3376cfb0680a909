package com.dravozo.aike.entity

/**
 * 手机通讯录
 */
data class MobileAddressBookBean(
        var name: String,
        var phone: String
)
