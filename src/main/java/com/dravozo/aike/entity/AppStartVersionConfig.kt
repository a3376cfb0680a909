/*
 * Holds one mutable string, startupVType, as a data-class value.
 */
package com.dravozo.aike.entity

data class AppStartVersionConfig(
    var startupVType: String
)
