/*
 * Immutable holder for the challenge and gt strings, an integer success code and the new_captcha
 * flag.
 */
package com.dravozo.aike.entity

data class GeetestRegister(val challenge: String, val gt: String, val success: Int,val new_captcha : Boolean)
