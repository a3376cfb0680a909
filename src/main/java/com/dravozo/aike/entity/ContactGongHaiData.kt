/*
 * Mutable holder linking a contact's id and name to its customer's id and name.
 */
package com.dravozo.aike.entity

data class ContactGongHaiData(
    var id: Int,
    var customer_id: Int,
    var customer_name: String,
    var name: String
)
