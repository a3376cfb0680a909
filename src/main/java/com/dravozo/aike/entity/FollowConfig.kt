/*
 * Holds the call and revisit enable settings, both kept as strings.
 */
package com.dravozo.aike.entity

data class FollowConfig(
        var enable_call: String,
        var enable_revisit: String
)
