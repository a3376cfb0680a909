package com.dravozo.aike.webfunc.cache.loadtype.base

import android.text.TextUtils
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.webfunc.cache.H5CacheManager
import com.dravozo.aike.webfunc.util.MimeTypeMapUtil
import com.orhanobut.logger.Logger

/**
 * Subclasses decide which urls and images qualify. Bytes always come through
 * H5CacheManager.getResFileResponse.
 */
abstract class BaseLoad {

    /**
     * js/css/图片资源分类处理
     * @param request WebResourceRequest
     * @return WebResourceResponse?
     */
    fun getRes(request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        val mimeType = MimeTypeMapUtil.getMimeType(url)
        // Without a mime type no response can be built, so the request goes to the network.
        if (TextUtils.isEmpty(mimeType)) {
            Logger.d("cache:没有mimeType类型:$url")
            return null
        }

        // The image rule is tried first. An image it does not answer goes to the network; anything
        // else falls through to the generic lookup.
        var response = isOfflineImage(request, url, mimeType!!)
        if (response != null || mimeType.contains("image")) {
            return response
        }

        response = isOffline(request)
        if (response != null) {
            return response
        }

        return null
    }

    /**
     * 过滤图片规则
     * @param request WebResourceRequest
     * @param url String
     * @param mineType String
     */
    private fun isOfflineImage(request: WebResourceRequest, url: String, mineType: String): WebResourceResponse? {
        if (!mineType.contains("image")) {
            Logger.d("cache:不是图片类型:$url")
            return null
        }
        if (!isCacheImage(url)) {
            Logger.d("cache:不应该缓存的图片地址：$url")
            return null
        }
        return isOffline(request)
    }

    /**
     * 其他资源
     * @param request WebResourceRequest
     * @return WebResourceResponse?
     */
    private fun isOffline(request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        Logger.d("cache:加载其他资源：$url")
        val fileName = getFileName(url)
        // An empty fileName makes getResFileResponse return null.
        return H5CacheManager.instance.getResFileResponse(fileName, url)
    }

    /**
     * 判断此url是否需要拦截
     * @param url String
     * @return Boolean
     */
    abstract fun isCacheUrl(url: String): Boolean

    /**
     * 是否是要缓存的图片规则
     * @param imgUrl String 图片url
     * @return Boolean true
     */
    abstract fun isCacheImage(imgUrl: String): Boolean

    companion object {
        /**
         * 返回url中缓存路径之后的部分，没有则返回空串
         * @param url String
         * @return String
         */
        fun getFileName(url: String): String {
            val cacheUrl = NetWorkConfig.LX_H5_HYBRID_PATH[4]
            val parts = url.split(cacheUrl)

            var fileName = ""
            // Absent (1 part) or repeated (3+ parts) path yields "". Any query string stays in the
            // result.
            if (parts.size == 2) {
                fileName = parts[1]
            }
            return fileName
        }
    }
}
