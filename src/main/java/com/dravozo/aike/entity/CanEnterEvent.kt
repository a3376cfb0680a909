/*
 * Wraps a single mutable URL string as an event value.
 */
package com.dravozo.aike.entity

data class CanEnterEvent(var url: String)
