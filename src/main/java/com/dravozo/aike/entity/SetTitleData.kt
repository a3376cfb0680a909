/*
 * Wraps a single mutable title string, so data-class equality compares only that title.
 */
package com.dravozo.aike.entity

data class SetTitleData(var title: String)
