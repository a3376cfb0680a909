/*
 * Mutable holder grouping a show flag, two color strings, a count and a list of Item.
 */
package com.dravozo.aike.entity

data class SetMenuPicData(
    var show: Boolean,
    var backgroundColor: String,
    var textColor: String,
    var count: Int,
    var items: List<Item>
)
