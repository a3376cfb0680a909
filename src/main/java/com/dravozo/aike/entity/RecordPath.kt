/*
 * Holds a url and a basePath, both nullable and reassignable after construction.
 */
package com.dravozo.aike.entity

data class RecordPath(
        var url: String?,
        var basePath: String?
)
