/*
 * Callbacks reporting a download's start, its success, or its failure with a message.
 */
package com.dravozo.aike.listener

interface DownLoadListener {
    // 下载开始
    fun onStart()

    // 下载成功
    fun onSuccess()

    // 下载失败
    fun onFail(e: String)
}
