/*
 * Holds a link url and a speed flag that may be null.
 */
package com.dravozo.aike.entity

data class OpenLinkData(var url: String, var speed: Boolean?)
