/*
 * Contract for sources that return home-page resources as a map from file name to bytes, or null.
 */
package com.dravozo.aike.webfunc.homelist.base

import android.content.Context

abstract class BaseHomeList {
    abstract fun getHomeList(context: Context): Map<String, ByteArray>?
}
