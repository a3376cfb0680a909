/*
 * Mutable pair of format and value strings; both must be given and neither is nullable.
 */
package com.dravozo.aike.entity

data class TimePickerData(
    var format: String,
    var value: String
)
