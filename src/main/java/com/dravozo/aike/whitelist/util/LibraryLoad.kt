/*
 * setKey loads the whitelistkey native library and stores the string from nativeKey in key. If
 * loading or linking fails, the error is logged and key becomes null.
 */
package com.dravozo.aike.whitelist.util

import com.orhanobut.logger.Logger

/**
 * 远程白名单的解密密钥由一个本地库（.so）提供。该库不在本仓库中：加载失败，不给出密钥，
 * 于是远程白名单无法解密，继续使用缓存或默认白名单（见 README「Whitelist」）。
 */
object LibraryLoad {
    private const val LIBRARY = "whitelistkey"

    /** 本地库给出的密钥；库不存在时为 null */
    var key: String? = null
        private set

    /** 设置秘钥信息：加载本地库并取密钥 */
    fun setKey() {
        key = try {
            System.loadLibrary(LIBRARY)
            nativeKey()
        } catch (e: UnsatisfiedLinkError) {
            Logger.e("白名单密钥库不可用：${e.message}")
            null
        }
    }

    private external fun nativeKey(): String?
}
