/*
 * Calls the LXRNAliLog, RNSensors and UMAnalyticsModule native modules through the React context
 * AppStart builds from the app's own host, once the start-up bundle update is done. The log test
 * polls the backend's received app logs for up to 5 s, because the log can reach the server after
 * the call returns.
 */
package com.dravozo.aike.rn

import com.facebook.react.bridge.ReactApplicationContext
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The logging and analytics modules as JS calls them, from the app's own host. */
@RunWith(RobolectricTestRunner::class)
class RNLogModulesTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() = AppStart.before()
        @AfterClass @JvmStatic fun stopBackend() = AppStart.after()
    }
    private lateinit var context: ReactApplicationContext

    @Before
    fun setUp() {
        AppStart.awaitBundleUpdate()
        context = AppStart.reactContext()
    }

    @After
    fun tearDown() = AppStart.dropHost()

    @Test
    fun aliLogFromJsReachesTheLogService() {
        context.jsSide.call("LXRNAliLog", "addLogEventType", "RNPageOpen", "客户列表", "RNPage")
        val deadline = System.currentTimeMillis() + 5000
        // Keeps only logs whose opic is RNPage, so other app logs sent meanwhile are ignored;
        // single() then fails on zero or on duplicates.
        fun pageLogs() = AppStart.server.appLogs().map { it.asJsonObject }.filter { it.get("opic").asString == "RNPage" }
        while (pageLogs().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val log = pageLogs().single()
        assertEquals("RNPage", log.get("opic").asString)
        assertEquals("RNPageOpen", log.get("eventType").asString)
        assertEquals("客户列表", log.get("message").asString)
        assertEquals(0, log.get("flush").asInt)
    }

    @Test
    fun analyticsEventsFromJsAreHandedToTheSdks() {
        // track must resolve its promise.
        assertTrue(context.jsSide.call("RNSensors", "track", "RNClick", """{"page":"home"}""").isResolved)
        // Its result is not checked; the test only requires that the call does not throw.
        context.jsSide.call("UMAnalyticsModule", "onEventWithMap", "click", mapOf("button" to "call"))
    }
}
