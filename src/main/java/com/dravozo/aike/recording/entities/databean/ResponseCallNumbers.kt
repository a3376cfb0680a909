/*
 * Holds one mutable primary_num, empty by default, so it can be built without arguments.
 */
package com.dravozo.aike.recording.entities.databean

data class ResponseCallNumbers(
    var primary_num: String = ""
)
