/*
 * Mutable pair keeping the last x and y integer positions of a floating window.
 */
package com.dravozo.aike.entity

data class FloatWindowXY(
        var lastX: Int,
        var lastY: Int
)
