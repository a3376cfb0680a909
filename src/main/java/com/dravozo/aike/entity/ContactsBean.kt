/*
 * Mutable pair keeping a contact's name and phone number as plain strings.
 */
package com.dravozo.aike.entity

data class ContactsBean(
        var name: String,
        var phone: String
)
