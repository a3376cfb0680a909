package com.dravozo.aike.webfunc.cache.loadtype

import android.text.TextUtils
import com.dravozo.aike.webfunc.cache.loadtype.base.BaseLoad

/**
 * 通过拦截的url，定位文件的具体地址
 */
class HostParseLoad : BaseLoad() {

    /**
     * 判断此url是否需要拦截
     * @param url String
     * @return Boolean
     */
    override fun isCacheUrl(url: String): Boolean {
        // True only when the url contains the cache path exactly once and has text after it.
        val fileName = getFileName(url)

        // 此文件名不能为空
        return !TextUtils.isEmpty(fileName)
    }

    /**
     * 是否是要缓存的图片规则
     * @param imgUrl String 图片url
     * @return Boolean true
     */
    override fun isCacheImage(imgUrl: String): Boolean {
        val fileName = getFileName(imgUrl)

        // The whole name must match, e.g. 32 lowercase hex-like characters plus ".png". Uppercase
        // letters, subfolders or a query string fail.
        val regex = "[a-z0-9]{32}[.]png".toRegex()
        return regex.matches(fileName)
    }
}
