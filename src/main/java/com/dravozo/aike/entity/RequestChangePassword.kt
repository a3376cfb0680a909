/*
 * Holds phone, user_token, password and password_confirmation as four non-null, reassignable
 * strings.
 */
package com.dravozo.aike.entity

data class RequestChangePassword(

        var phone: String,
        var user_token: String,
        var password: String,
        var password_confirmation: String
)
