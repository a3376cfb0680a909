package com.dravozo.aike.rn

import android.app.Application
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.stub.backend.BackendServer
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The logging and analytics modules as JS calls them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RNLogModulesTest {
    private val server = BackendServer(File("stubs/backend"))
    private lateinit var context: ReactApplicationContext

    @Before
    fun setUp() {
        server.start(0)
        NetWorkConfig.host = server.url()
        context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        listOf(LXRNAliLog(context), RNSensors(context), AnalyticsModule(context)).forEach(context::registerNativeModule)
    }

    @After
    fun tearDown() {
        server.stop()
        NetWorkConfig.host = null
    }

    @Test
    fun aliLogFromJsReachesTheLogService() {
        context.jsSide.call("LXRNAliLog", "addLogEventType", "RNPageOpen", "客户列表", "RNPage")
        val deadline = System.currentTimeMillis() + 5000
        while (server.appLogs().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val log = server.appLogs().single().asJsonObject
        assertEquals("RNPage", log.get("opic").asString)
        assertEquals("RNPageOpen", log.get("eventType").asString)
        assertEquals("客户列表", log.get("message").asString)
        assertEquals(0, log.get("flush").asInt)
    }

    @Test
    fun analyticsEventsFromJsAreHandedToTheSdks() {
        assertTrue(context.jsSide.call("RNSensors", "track", "RNClick", """{"page":"home"}""").isResolved)
        context.jsSide.call("UMAnalyticsModule", "onEventWithMap", "click", mapOf("button" to "call"))
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").any { it.msg == "event click {button=call}" })
    }
}
