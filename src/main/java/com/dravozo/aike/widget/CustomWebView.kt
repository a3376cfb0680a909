/*
 * A WebView that loads only whitelisted URLs and wraps every WebViewClient so that H5CacheManager
 * may answer resource requests first. It also carries a JS bridge. Page messages arrive through
 * postMessage and are parsed on the main thread by handleMessage, which calls the handler
 * registered under handlerName. Replies go back through dispatch as a script call into the page.
 */
package com.dravozo.aike.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dravozo.aike.webfunc.cache.H5CacheManager
import com.dravozo.aike.webfunc.preload.PreWebview
import com.dravozo.aike.whitelist.WhitelistHelper
import org.json.JSONObject

/**
 * H5 容器，带 JS 桥（WVJB）：页面按名字调用 App 注册的 handler，handler 通过 WVJBResponseCallback 回复页面。
 * 页面发消息：window.WVJBInterface.postMessage(JSON.stringify({handlerName, data, callbackId}))；
 * 回复页面：WebViewJavascriptBridge._handleMessageFromNative({responseId, responseData})
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class CustomWebView(context: Context) : WebView(context) {

    var preWebview: PreWebview? = null

    val setting: WebSettings
        get() = settings

    interface WVJBResponseCallback {
        fun onResult(o: Any?)
    }

    interface WVJBHandler {
        fun request(data: Any?, callback: WVJBResponseCallback?)
    }

    private val handlers = HashMap<String, WVJBHandler>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        settings.javaScriptEnabled = true
        // The view itself is exposed to page script as WVJBInterface. Only @JavascriptInterface
        // methods, here postMessage, are callable from the page.
        addJavascriptInterface(this, "WVJBInterface")
    }

    /** 不在白名单的地址不加载 */
    override fun loadUrl(url: String) {
        // A URL that fails the check is dropped with no callback or error.
        if (WhitelistHelper.instance.isWhiteUrl(url)) super.loadUrl(url)
    }

    /** 设置的 WebViewClient 外包一层：资源先走离线缓存，跳转的页面地址先查白名单 */
    override fun setWebViewClient(client: WebViewClient) {
        // Callers keep their own client logic; the cache lookup and the whitelist check are added
        // around it.
        super.setWebViewClient(HookClient(client))
    }

    private class HookClient(private val client: WebViewClient) : WebViewClient() {
        /**
         * A cache hit is returned as it is and the wrapped client is not asked. On a miss (null),
         * the wrapped client decides.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
            H5CacheManager.instance.tryLoadCache(view, request) ?: client.shouldInterceptRequest(view, request)

        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean =
            client.shouldOverrideUrlLoading(view, url) || !WhitelistHelper.instance.isWhiteUrl(url)

        /**
         * True stops the WebView from loading the URL. The wrapped client decides first, and the
         * whitelist is checked only if the client returned false.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            client.shouldOverrideUrlLoading(view, request) || !WhitelistHelper.instance.isWhiteUrl(request.url.toString())

        /**
         * Only the callbacks overridden here reach the wrapped client; its other WebViewClient
         * overrides are not called.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = client.onPageStarted(view, url, favicon)

        override fun onPageFinished(view: WebView?, url: String?) = client.onPageFinished(view, url)

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) =
            client.onReceivedSslError(view, handler, error)

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) =
            client.onReceivedError(view, request, error)
    }

    fun registerHandler(name: String, handler: WVJBHandler) {
        // A later registration under the same name replaces the earlier one.
        handlers[name] = handler
    }

    /** 页面发来的消息（JS 线程），转到主线程处理 */
    @JavascriptInterface
    fun postMessage(json: String) {
        // Page script calls this on a WebView background thread. Posting moves the handler lookup
        // and the handler code onto the main thread.
        mainHandler.post { handleMessage(json) }
    }

    internal fun handleMessage(json: String) {
        // Text that is not valid JSON throws JSONException here, inside the posted runnable on the
        // main thread.
        val message = JSONObject(json)
        val callbackId = message.optString("callbackId")
        // A missing or empty callbackId means the page wants no reply, so the handler gets a null
        // callback.
        val callback = if (callbackId.isEmpty()) null else object : WVJBResponseCallback {
            override fun onResult(o: Any?) {
                // A null result is sent as JSON null. For example, callbackId cb_1 with result ok
                // produces
                // WebViewJavascriptBridge._handleMessageFromNative({"responseId":"cb_1","responseData":"ok"});
                dispatch(JSONObject().put("responseId", callbackId).put("responseData", o ?: JSONObject.NULL))
            }
        }
        // An unknown handlerName is ignored. Missing data, or data that is JSON null, reaches the
        // handler as null.
        handlers[message.optString("handlerName")]?.request(message.opt("data").takeIf { it != JSONObject.NULL }, callback)
    }

    private fun dispatch(message: JSONObject) {
        val script = "WebViewJavascriptBridge._handleMessageFromNative($message);"
        // Handlers may answer from any thread, but evaluateJavascript must run on the UI thread,
        // so calls from other threads are posted.
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(script, null)
        else mainHandler.post { evaluateJavascript(script, null) }
    }
}
