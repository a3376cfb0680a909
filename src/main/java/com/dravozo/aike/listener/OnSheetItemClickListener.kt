/*
 * Single callback that passes an Int named which when a sheet item is clicked.
 */
package com.dravozo.aike.listener

interface OnSheetItemClickListener {

    fun onClick(which: Int)

}
