/*
 * Carries one file name in a mutable data class.
 */
package com.dravozo.aike.entity

data class RequestUpdateDTO(
    var fileName: String
)
