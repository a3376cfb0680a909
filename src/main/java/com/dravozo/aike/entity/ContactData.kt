/*
 * Holds an id, a name and a nested ContactCustomerData customer.
 */
package com.dravozo.aike.entity

data class ContactData(var id: Int,
                       var name: String,
                       var customer: ContactCustomerData
)
