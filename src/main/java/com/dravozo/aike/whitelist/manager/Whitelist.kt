/*
 * Keeps entries in an append-only list that subclasses read and match against a host and protocol.
 */
package com.dravozo.aike.whitelist.manager

abstract class Whitelist<T> {
    private val mutableWhitelist = mutableListOf<T>()
    //对外暴露成只读list，外部不可修改
    protected val whitelist: List<T> get() = mutableWhitelist
    fun addWhiteUrl(url: T) {
        mutableWhitelist.add(url)
    }

    abstract fun isWhiteUrl(host: String, protocol: String): Boolean
}
