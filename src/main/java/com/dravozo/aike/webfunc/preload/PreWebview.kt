/*
 * Keeps a preconfigured CustomWebView ready for reuse, chaining holders into a pool through next.
 * init builds a holder whose view wraps its context in MutableContextWrapper, and obtain hands out
 * the pool head after swapping that wrapper's base context to the caller's. initWebView gives each
 * view the same clients: images blocked until a page finishes, SSL errors cancelled, tel links
 * sent to the dialer and permissions granted only to the app's origin.
 */
package com.dravozo.aike.webfunc.preload

import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.net.Uri
import android.net.http.SslError
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dravozo.aike.activity.MainActivity
import com.dravozo.aike.lxytool.empty
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.rn.RNNative
import com.dravozo.aike.widget.CustomWebView
import com.orhanobut.logger.Logger

class PreWebview {
    var next: PreWebview? = null
    var spareWebview: CustomWebView? = null
    /**
     * Set true by obtain_old and by obtainRnPoolsWebView when it builds a holder; recycleForRn
     * resets it to false.
     */
    var useing = false
    companion object {
        private const val MAX_POOL_SIZE=1 //设置最大缓存数量
        private var pools: PreWebview? = null
        /**
         * Read only by obtainRnPoolsWebView; while it is null, that method builds a new holder on
         * each call.
         */
        private var rnPools: PreWebview? = null
        /**
         * Pool list length: init sets it to 1, obtain_old decrements it on pop and recycleForRn
         * increments it on push.
         */
        private var poolSize = 0
        /**
         * Shared by every view set up in initWebView, so assigning it replaces the page-finished
         * handler for all of them.
         */
        var onPageFinished= {}
        fun init(context: Context): PreWebview {
            Logger.e("初始化一个CustomWebView")
            // The wrapper lets obtain later swap its base context to the caller's, so this view
            // can be reused with another context.
            val tempWebview = CustomWebView(MutableContextWrapper(context))
            pools = PreWebview().apply {
                spareWebview = tempWebview
                spareWebview?.preWebview = this
            }
            initWebView(context, pools!!)
            poolSize = 1
            return pools!!
        }
        /**
         * 取出缓存池中的
         */
        fun obtain_old(context: Context): PreWebview {
            // Pops the head: with pools A then B and poolSize 2, it returns A marked in use,
            // leaving B as head and poolSize 1.
            return if (pools != null) {
                //1. 如果存在，那么直接取出来
                val webview = pools!!
                pools = webview.next
                webview.next = null
                webview.useing = true
                poolSize--
                webview.spareWebview?.let { (it.context as MutableContextWrapper).baseContext = context }
                Logger.e("缓存池中有,取一个")
                //返回取出来的
                webview
            }
            //2. 不存在，那么就新建一个
            else {
                Logger.e("缓存池中没有,创建新的返回")
                val webview = PreWebview()
                webview.spareWebview = CustomWebView(context)
                webview.spareWebview!!.preWebview = webview
                //初始化配置
                initWebView(context, webview)
                webview.useing = true
                webview
            }
        }

        fun obtainRnPoolsWebView(context: Context): PreWebview {
            return if (rnPools != null) {
                //1. 如果存在，那么直接取出来
                rnPools?.spareWebview?.let { (it.context as MutableContextWrapper).baseContext = context }
                //返回取出来的
                rnPools!!
            }
            //2. 不存在，那么就新建一个
            else {
                val webview = PreWebview()
                webview.spareWebview = CustomWebView(context)
                webview.spareWebview!!.preWebview = webview
                //初始化配置
                initWebView(context, webview)
                webview.useing = true
                webview
            }
        }

        /**
         * 取出缓存池中的
         */
        fun obtain(context: Context): PreWebview {

            // Unlike obtain_old, the head is not unlinked, so repeated calls return the same
            // holder; init runs only when the pool is empty.
            var webview = pools
            if (pools == null) {
                webview=init(context)
            }
            webview?.spareWebview?.let { (it.context as MutableContextWrapper).baseContext = context }
            //返回取出来的
            return webview!!
        }

        private fun isAppOrigin(origin: Uri?): Boolean {
            val host = origin?.host ?: return false
            val appUrl = if (empty(MainActivity.h5TestUrl)) NetWorkConfig.hybridUrl else MainActivity.h5TestUrl
            val appUri = Uri.parse(appUrl)
            return host.equals(appUri.host, ignoreCase = true) &&
                    origin.scheme.equals(appUri.scheme, ignoreCase = true)
        }

        private fun initWebView(context: Context, holder: PreWebview) {
            holder.spareWebview?.apply {
                val webSettings = setting
                // Network images stay blocked during the load; onPageFinished lifts the block.
                webSettings.blockNetworkImage=true
                webViewClient = object : WebViewClient() {
                    override fun onReceivedSslError(
                        view: WebView,
                        handler: SslErrorHandler,
                        error: SslError
                    ) {
                        handler.cancel()
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String
                    ): Boolean {
                        // The text after the last slash becomes the dial URI, e.g. tel:123 has no
                        // slash, so lastIndexOf gives -1, the substring starts at 0 and the whole
                        // string is used; NEW_TASK lets startActivity run from a non-activity
                        // context.
                        if (url.contains("tel:")) {
                            var phoneNum =
                                url.substring(url.lastIndexOf("/") + 1)
                            Logger.d("电话： $phoneNum")
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse(phoneNum)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                            return true
                        }
                        return super.shouldOverrideUrlLoading(view, url)
                    }
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        webSettings.blockNetworkImage=false
                        onPageFinished.invoke()
                    }
                }
                webChromeClient = object : WebChromeClient() {
                    override fun onPermissionRequest(request: PermissionRequest) {
                        if (isAppOrigin(request.origin)) {
                            // Every requested resource is granted to the app's own origin; any
                            // other origin is denied.
                            request.grant(request.resources)
                        } else {
                            request.deny()
                        }
                    }

                    override fun onShowFileChooser(
                        webView: WebView?,
                        callBack: ValueCallback<Array<Uri>>?,
                        fileChooserParams: FileChooserParams?
                    ): Boolean {
                        // No chooser is shown here; returning false lets WebView's default handling
                        // cancel the request, so the page's file input does not hang.
                        return false
                    }
                }
            }
        }
    }

    /**
     * @description 加载Hybrid入口函数
     */
    public fun load() {
        if (empty(MainActivity.h5TestUrl)) {
            spareWebview?.loadUrl(NetWorkConfig.hybridUrl)
        } else {
            spareWebview?.loadUrl(MainActivity.h5TestUrl)
        }
    }

    fun recycle(context:Context) {
        // With app speed on, the holder goes back through recycleForRn; otherwise only its history
        // is cleared and it is not pooled.
        if (RNNative.getAppSpeed()) {
            recycleForRn(context)
        }else{
            spareWebview?.clearHistory()
        }
    }

    fun recycleForRn(context:Context) {
        useing = false
        spareWebview?.clearHistory()
        //释放强引用，放入缓存池
        if (poolSize <= MAX_POOL_SIZE) {
            next = pools
            pools = this
            poolSize++
        }
        else {
            spareWebview?.clearCache(true) //真正清除缓存，然后重新加载
            spareWebview?.freeMemory()
            spareWebview?.pauseTimers()
            spareWebview?.destroy()
            spareWebview = null
        }
        // Runs in both branches, replacing pools with a fresh holder and resetting poolSize to 1.
        init(context)
    }

}
