/*
 * Both fields have defaults, so it can be built without arguments.
 */
package com.dravozo.aike.entity

data class PhoneInfoData(
        var clientId: String = "",
        var simAmount: Int = 0)
