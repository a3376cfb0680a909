package com.dravozo.aike.activity

import android.os.Looper
import com.dravozo.aike.activity.H5Page.Companion.result
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.whitelist.WhitelistHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @After
    fun tearDown() {
        // the whitelist singleton outlives this test class
        WhitelistHelper::class.java.getDeclaredField("cacheList").apply { isAccessible = true }.set(WhitelistHelper.instance, null)
        NetWorkConfig.host = null
    }

    @Test
    fun pageCallReachesItsHandlerAndTheAnswerComesBack() {
        val page = H5Page()
        assertEquals("success:设置标题成功", result(page.call("setTitle", """{"title":"客户详情"}""")))
        assertEquals("客户详情", page.activity.titleView!!.getCenterText())
    }

    @Test
    fun opensTheHybridEntryElseItsUrlExtra() {
        assertEquals(NetWorkConfig.hybridUrl, shadowOf(H5Page().activity.webView).lastLoadedUrl)
        val url = "https://h5.sample-app.example/index.html#/customer/7"
        assertEquals(url, shadowOf(H5Page(url).activity.webView).lastLoadedUrl)
    }

    @Test
    fun urlOffTheWhitelistIsNotLoaded() {
        val server = H5Page().backend()
        try {
            WhitelistHelper.instance.initWhitelist()
            repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
            Thread.sleep(500)
        } finally {
            server.stop()
            NetWorkConfig.host = null
        }
        val web = H5Page("https://evil.example/index.html").activity.webView
        assertEquals(NetWorkConfig.hybridUrl, shadowOf(web).lastLoadedUrl)
        // nor a link the page follows
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://evil.example/next.html"))
    }
}
