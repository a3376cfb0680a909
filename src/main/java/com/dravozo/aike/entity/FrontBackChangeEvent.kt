/*
 * Event object carrying one state string, with no limit here on its values.
 */
package com.dravozo.aike.entity

data class FrontBackChangeEvent(
        var state: String
)
