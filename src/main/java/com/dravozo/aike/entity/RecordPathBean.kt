/*
 * Three nested data classes: a version and date over a list of path entries, each entry pairing a
 * rom string with display paths.
 */
package com.dravozo.aike.entity

data class RecordPathBean(
        var version: String,
        var date: String,
        var path: List<PathBean>
) {

    data class PathBean(
            var rom: String,
            var display: List<DisplayBean>
    ) {

        data class DisplayBean(
                var path: String
        )
    }
}
