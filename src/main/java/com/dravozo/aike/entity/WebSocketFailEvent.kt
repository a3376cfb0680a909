/*
 * Carries one mutable msg string; two events with equal messages compare equal.
 */
package com.dravozo.aike.entity

data class WebSocketFailEvent(
    var msg: String
)
