/*
 * Immutable record of four strings; val fields cannot be reassigned after construction.
 */
package com.dravozo.aike.entity

data class Stickers(val address: String, val dateWeather: String, val time: String, val username: String)
