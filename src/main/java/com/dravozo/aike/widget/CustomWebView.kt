package com.dravozo.aike.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.dravozo.aike.webfunc.preload.PreWebview
import org.json.JSONObject

/**
 * H5 容器，带 JS 桥（WVJB）：页面按名字调用 App 注册的 handler，handler 通过 WVJBResponseCallback 回复页面；
 * App 也可调用页面注册的 handler。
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
    private val responseCallbacks = HashMap<String, WVJBResponseCallback>()
    private var uniqueId = 0
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(this, "WVJBInterface")
    }

    fun registerHandler(name: String, handler: WVJBHandler) {
        handlers[name] = handler
    }

    /** App 调用页面的 handler */
    fun callHandler(name: String, data: Any?, callback: WVJBResponseCallback?) {
        val message = JSONObject().put("handlerName", name).put("data", data ?: JSONObject.NULL)
        if (callback != null) {
            val id = "native_cb_${++uniqueId}"
            responseCallbacks[id] = callback
            message.put("callbackId", id)
        }
        dispatch(message)
    }

    /** 页面发来的消息（JS 线程），转到主线程处理 */
    @JavascriptInterface
    fun postMessage(json: String) {
        mainHandler.post { handleMessage(json) }
    }

    internal fun handleMessage(json: String) {
        val message = JSONObject(json)
        val responseId = message.optString("responseId")
        if (responseId.isNotEmpty()) {
            responseCallbacks.remove(responseId)?.onResult(message.opt("responseData"))
            return
        }
        val callbackId = message.optString("callbackId")
        val callback = if (callbackId.isEmpty()) null else object : WVJBResponseCallback {
            override fun onResult(o: Any?) {
                dispatch(JSONObject().put("responseId", callbackId).put("responseData", o ?: JSONObject.NULL))
            }
        }
        handlers[message.optString("handlerName")]?.request(message.opt("data").takeIf { it != JSONObject.NULL }, callback)
    }

    private fun dispatch(message: JSONObject) {
        val script = "WebViewJavascriptBridge._handleMessageFromNative($message);"
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(script, null)
        else mainHandler.post { evaluateJavascript(script, null) }
    }
}
