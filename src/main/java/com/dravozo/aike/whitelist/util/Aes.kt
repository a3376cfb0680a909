package com.dravozo.aike.whitelist.util

import com.orhanobut.logger.Logger

/**
 * 远程白名单解密。密钥和解密都属于本地库（见 LibraryLoad），本仓库不含二者：
 * 这里不做解密，返回 null 表示解密失败（HttpWhitelist 按失败处理，保留现有白名单）。
 */
object Aes {
    fun aesDecrypt(content: String): String? {
        Logger.e("白名单解密失败：本地密钥库不可用")
        return null
    }
}
