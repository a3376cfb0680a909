/*
 * Pairs a numeric id with a name, both of them mutable.
 */
package com.dravozo.aike.entity

data class ContactCustomerData(var id: Int,
                               var name: String
)
