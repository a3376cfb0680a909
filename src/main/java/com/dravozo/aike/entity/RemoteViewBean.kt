/*
 * Carries an imageUrl, title and url as three non-null, reassignable strings.
 */
package com.dravozo.aike.entity

data class RemoteViewBean(
        var imageUrl :String,
        var title :String,
        var url :String
)
