/*
 * Shows the page named by the `url` string extra in a WebView that is built in code and set as the
 * whole content view. If the extra is missing, nothing is loaded and the view stays blank.
 */
package com.dravozo.aike.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * 服务条款 / 隐私政策页：用 WebView 显示 extra `url` 的网页
 */
class DisclaimerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // 页内链接在本页打开，不跳到浏览器
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
