/*
 * Robolectric tests of how the app's WebView answers hybrid-page requests from local copies, and
 * of how FileRes replaces an older versioned file with one fetched from a BackendServer. load()
 * asks the WebView's client to intercept a hand-built request and reads the intercepted body as
 * UTF-8; null means the request goes to the network. asset() reads the same name from the assets'
 * offline folder for comparison. The first test writes into filesDir/offline only after
 * FileRes.haveUnZip() reports done or about 2 s pass. The second test polls until the new file
 * exists and the old one is gone.
 */
package com.dravozo.aike.webfunc

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.widget.CustomWebView
import com.dravozo.aike.webfunc.res.FileRes
import com.dravozo.stub.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class H5CacheTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Requests under this prefix are the ones served from the cache. The POST request and the
     * /other/ URL in the first test fall outside the rule, and both are expected to give null.
     */
    private val page = "https://h5.sample-app.example/hybrid/static/"

    private fun request(url: String, method: String = "GET") = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = method
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** What the app's WebView gets for [url] from the offline cache, or null when it goes to the network. */
    private fun load(url: String, method: String = "GET"): String? {
        val web = CustomWebView(app).apply { webViewClient = WebViewClient() }
        // The client is read back through the shadow, so the request reaches whatever client
        // CustomWebView ends up holding, which need not be the plain one assigned above.
        return shadowOf(web).webViewClient.shouldInterceptRequest(web, request(url, method))?.data?.readBytes()?.toString(Charsets.UTF_8)
    }

    private fun asset(name: String) = app.assets.open("offline/$name").readBytes().toString(Charsets.UTF_8)

    @Test
    fun resourceIsServedFromMemoryThenFilesThenAssets() {
        // Only GET requests under the hybrid path are served.
        assertEquals(asset("app.8c1e0d.css"), load(page + "app.8c1e0d.css"))
        assertNull(load(page + "app.8c1e0d.css", "POST"))
        assertNull(load("https://h5.sample-app.example/other/app.8c1e0d.css"))

        // The app's start loads the home list (the shipped files) into memory and unpacks to the offline folder.
        repeat(40) { if (!FileRes.haveUnZip()) Thread.sleep(50) }
        val offline = File(app.filesDir, "offline").apply { mkdirs() }
        File(offline, "app.8c1e0d.js").writeText("/* file copy */")
        File(offline, "vendor.8c1e0d.js").writeText("/* vendor */")

        // The expected answers rank the copy loaded at start above the offline folder:
        // app.8c1e0d.js matches the asset, not the file just written. vendor.8c1e0d.js is expected
        // to come from the folder, and missing.8c1e0d.js goes to the network.
        assertEquals(asset("app.8c1e0d.js"), load(page + "app.8c1e0d.js"))
        assertEquals("/* vendor */", load(page + "vendor.8c1e0d.js"))
        assertNull(load(page + "missing.8c1e0d.js"))
    }

    @Test
    fun versionedFileIsRefreshedFromTheBackend() {
        val server = BackendServer(File("stubs/backend"))
        server.start(0)
        try {
            val offline = File(app.filesDir, "offline").apply { mkdirs() }
            File(offline, "app.5b7f21.css").writeText("/* old */")
            // The new name differs from the existing app.5b7f21.css only in its middle part, and
            // the test expects the fetched file to take the older one's place.
            FileRes.updateFile(app, server.url() + NetWorkConfig.LX_H5_HYBRID_PATH[4] + "app.8c1e0d.css")
            val fresh = File(offline, "app.8c1e0d.css")
            val old = File(offline, "app.5b7f21.css")
            // At most 60 rounds of about 50 ms, idling the main looper each round, until the fresh
            // file exists and the old one is gone.
            repeat(60) {
                if (!fresh.exists() || old.exists()) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(50)
                }
            }
            assertEquals(File("stubs/backend/static/hybrid/static/app.8c1e0d.css").readText(), fresh.readText())
            assertFalse(old.exists())
        } finally {
            server.stop()
        }
    }
}
