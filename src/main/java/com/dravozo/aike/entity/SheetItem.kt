/*
 * Pairs a name and an Int color with an OnSheetItemClickListener, all mutable and required.
 */
package com.dravozo.aike.entity

import com.dravozo.aike.listener.OnSheetItemClickListener

data class SheetItem(
    var name: String,
    var onItemClickListener: OnSheetItemClickListener,
    var color: Int
)
