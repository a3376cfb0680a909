/*
 * Intercepts GET requests over http or https from a WebView and answers them from local copies.
 * tryLoadCache filters by scheme and method, then hands URLs the loader accepts to
 * BaseLoad.getRes, which calls back into getResFileResponse on the shared instance. URLs the
 * loader rejects fall back to two bundled third-party scripts. getResFileResponse looks a file
 * name up in memory, then file storage, then assets, and the first hit wins. A null result from
 * any path leaves the request unanswered.
 */
package com.dravozo.aike.webfunc.cache

import android.content.Context
import android.text.TextUtils
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.dravozo.aike.AKApplication
import com.dravozo.aike.webfunc.cache.loadtype.HostParseLoad
import com.dravozo.aike.webfunc.cache.loadtype.base.BaseLoad
import com.dravozo.aike.webfunc.res.AssetsRes
import com.dravozo.aike.webfunc.res.FileRes
import com.dravozo.aike.webfunc.res.MemoryRes
import com.dravozo.aike.webfunc.util.MimeTypeMapUtil
import com.orhanobut.logger.Logger
import java.io.ByteArrayInputStream
import java.io.IOException

/**
 * 缓存管理
 * 只缓存get
 */
class H5CacheManager {
    companion object {
        /**
         * There is one synchronized lazy instance, and BaseLoad reaches it through this property.
         */
        val instance: H5CacheManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            H5CacheManager()
        }
    }

    // 使用哪种缓存方式
    private val loader: BaseLoad = HostParseLoad()

    /**
     * 获取要缓存的资源
     */
    fun tryLoadCache(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // A null scheme becomes "", which fails both checks and returns null.
        val scheme: String = (request.url.scheme ?: "").trim()
        val method = request.method

        // 缓存限制：https和http方式的get请求才走缓存
        if ((!scheme.equals("http", true) && !scheme.equals("https", true)) || !method.equals("get", true)) {
            Logger.d("cache:请求类型不符" + request.url + ",method:" + method)
            return null
        }

        // 过滤要缓存的url
        val uri = request.url.toString()
        // HostParseLoad accepts a URL only when text follows the hybrid cache path, so every other
        // URL is checked against the bundled libraries.
        if (!loader.isCacheUrl(uri)) {
            return tryThreeLib(view.context, uri)
        }
        return loader.getRes(request)
    }

    /**
     * 三方资源文件
     */
    fun tryThreeLib(context: Context, url: String): WebResourceResponse? {
        if (TextUtils.isEmpty(url)) {
            return null
        }

        // 缓存vConsole的js
        if (url.endsWith("vConsole/3.3.4/vconsole.min.js")) {
            var response: WebResourceResponse? = null
            try {
                // use closes the asset stream even if reading fails. An IOException, for example
                // from a missing asset, is printed and null is returned.
                response =
                        loadWebResourceResponse(
                            context.assets.open("offline/vconsole/3.3.4/vconsole.min.js").use { it.readBytes() },
                            url
                        )
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return response
        }

        // 缓存lodash的js
        if (url.endsWith("/lodash-4.17.10.min.js")) {
            var response: WebResourceResponse? = null
            try {
                response =
                        loadWebResourceResponse(
                            context.assets.open("offline/lodash/4.17.10/lodash-4.17.10.min.js").use { it.readBytes() },
                            url
                        )
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return response
        }
        return null
    }

    /**
     * 读取资源文件 返回响应数据
     * @param fileName String?
     * @param url String
     * @return WebResourceResponse?
     */
    fun getResFileResponse(fileName: String?, url: String): WebResourceResponse? {
        // A null or empty name returns here, which keeps the !! on the next line from throwing.
        if (TextUtils.isEmpty(fileName)) {
            return null
        }
        // A copy in memory shadows file and asset copies of the same name, and a file copy shadows
        // the asset.
        var bytes = MemoryRes.loadFileByte(AKApplication.instance, fileName!!)
        if (bytes == null) {
            bytes = FileRes.loadFileByte(AKApplication.instance, fileName)
        }
        if (bytes == null) {
            bytes = AssetsRes.loadFileByte(AKApplication.instance, fileName)
        }

        if (bytes != null) {
            return loadWebResourceResponse(bytes, url)
        }
        return null
    }

    private fun loadWebResourceResponse(bytes: ByteArray, url: String): WebResourceResponse? {
        try {
            // If no MIME type is found for the URL, null is returned even though bytes were read.
            // The charset is always UTF-8, images included.
            val mimeType = MimeTypeMapUtil.getMimeType(url)
            if (mimeType != null) {
                return WebResourceResponse(mimeType, "UTF-8", ByteArrayInputStream(bytes))
            }
        } catch (e: Exception) {
            Logger.d("cache:获取数据流异常$url")
            e.printStackTrace()
            return null
        }
        return null
    }
}
