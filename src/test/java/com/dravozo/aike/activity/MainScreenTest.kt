package com.dravozo.aike.activity

import android.os.Looper
import com.dravozo.aike.activity.H5Page.Companion.result
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.whitelist.WhitelistHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val pages = mutableListOf<H5Page>()

    private fun open(url: String? = null) = H5Page(url).also { pages.add(it) }

    /** The hybrid entry as the app's start preloads it (before a test points the app at the backend stand-in). */
    private val entry = NetWorkConfig.url("https://h5.sample-app.example/index.html")

    @After
    fun tearDown() {
        // the whitelist singleton outlives this test class
        WhitelistHelper::class.java.getDeclaredField("cacheList").apply { isAccessible = true }.set(WhitelistHelper.instance, null)
        pages.forEach { it.close() }
    }

    @Test
    fun pageCallReachesItsHandlerAndTheAnswerComesBack() {
        val page = open()
        assertEquals("success:设置标题成功", result(page.call("setTitle", """{"title":"客户详情"}""")))
        assertEquals("客户详情", page.activity.titleView!!.getCenterText())
    }

    @Test
    fun opensTheHybridEntryElseItsUrlExtra() {
        assertEquals(entry, shadowOf(open().activity.webView).lastLoadedUrl)
        val url = "https://h5.sample-app.example/index.html#/customer/7"
        assertEquals(url, shadowOf(open(url).activity.webView).lastLoadedUrl)
    }

    @Test
    fun urlOffTheWhitelistIsNotLoaded() {
        open()
        WhitelistHelper.instance.initWhitelist()
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        Thread.sleep(500)
        val web = open("https://evil.example/index.html").activity.webView
        assertNull(shadowOf(web).lastLoadedUrl)
        // nor a link the page follows
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://evil.example/next.html"))
    }
}
