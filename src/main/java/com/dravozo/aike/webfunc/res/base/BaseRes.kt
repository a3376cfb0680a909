package com.dravozo.aike.webfunc.res.base

import android.content.Context

/**
 * 加载文件资源
 */
abstract class BaseRes {
    /**
     * 加载文件
     */
    abstract fun loadFileByte(context: Context, fileName: String): ByteArray?
}
