/*
 * Wraps one nullable dual-SIM flag, so null is a third state beside true and false.
 */
package com.dravozo.aike.recording.entities.databean

data class EnableCarouselData(
        var enable_carousel: Boolean?
)
