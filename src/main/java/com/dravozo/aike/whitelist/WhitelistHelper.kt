/*
 * Decides whether a WebView URL may be loaded, checking it against one whitelist held in a
 * volatile field that is shared across threads. initWhitelist first fills that field from the
 * stored list or the built-in default, then queues a one-shot idle task on the main thread. That
 * task fetches the remote list and swaps it in when it arrives. isWhiteUrl reads whichever list is
 * current, and every URL passes until a list has been set.
 */
package com.dravozo.aike.whitelist

import android.os.Handler
import android.os.Looper
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.whitelist.manager.Whitelist
import com.dravozo.aike.whitelist.storage.DefaultWhitelist
import com.dravozo.aike.whitelist.storage.HttpWhitelist
import com.dravozo.aike.whitelist.storage.SPWhitelist
import com.dravozo.aike.whitelist.util.LibraryLoad
import com.orhanobut.logger.Logger
import java.net.URI

class WhitelistHelper {

    companion object {
        val instance: WhitelistHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WhitelistHelper()
        }
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }

    @Volatile
    private var cacheList: Whitelist<*>? = null

    /**
     * 功能：
     * 1，在子线程中先加载缓存白名单，缓存不存在时加载默认白名单
     * 2，随后在主线程空闲时加载网络白名单并更新
     */
    fun initWhitelist() {
        Thread({
            cacheList = SPWhitelist.getWhitelist() ?: DefaultWhitelist.getWhitelist()
            // The worker thread started above has no Looper, so this check is false there and the
            // idle task is posted to the main thread, whose queue loadHttpConfig then uses.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                loadHttpConfig()
            } else {
                Handler(Looper.getMainLooper()).post {
                    loadHttpConfig()
                }
            }
        }).start()
    }

    /**
     * 启动IdleHandler加载网络白名单配置信息
     */
    private fun loadHttpConfig() {
        // Must run on a thread with a Looper; returning false below removes this idle handler
        // after its single run.
        Looper.myQueue().addIdleHandler {
            LibraryLoad.setKey() //设置秘钥信息
            HttpWhitelist.getWhitelist {
                cacheList = it
            }
            false
        }
    }

    fun isWhiteUrl(url: String): Boolean {
        //javascript协议不做白名单限制
        if (url.startsWith("javascript:")) {
            return true
        }
        //特殊情况该url不做白名单限制
        if (url == "about:blank") {
            return true
        }

        // URI throws URISyntaxException on a malformed URL, and nothing here catches it; a missing
        // host or scheme becomes an empty string.
        val uri = URI(url)
        this.cacheList?.apply {
            if (!isWhiteUrl(uri.host ?: "", uri.scheme ?: "")) {
                Logger.d("url:${url},不属于白名单")
                //加入处理阿里ALY日志(topic:WEBVIE_PROCESS \n 标签:Application \n 字段:无白名单信息)
                HandlePostLog.postLogBaseTopic(
                    HandleLogEntity.TOPIC_WEBVIE_PROCESS,
                    "Application",
                    "不属于白名单：${url}"
                )
                return false
            }
        }
        Logger.d("url:${url},属于白名单")
        return true
    }
}
