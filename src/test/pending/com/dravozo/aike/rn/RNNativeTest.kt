package com.dravozo.aike.rn

import android.app.Application
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent
import com.dravozo.aike.rn.event.LoginEvent
import com.dravozo.aike.rn.event.PhoneStatusEvent
import com.dravozo.aike.rn.event.TellCallEvent
import com.dravozo.stub.backend.BackendServer
import com.facebook.react.bridge.JavaScriptSide
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** RNNative's method families as JS calls them, through the package the app registers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RNNativeTest {
    class Collector {
        val calls = mutableListOf<TellCallEvent>()
        @Subscribe fun on(e: TellCallEvent) { calls.add(e) }
    }

    private val collector = Collector()
    private val server = BackendServer(File("stubs/backend"))
    private lateinit var context: ReactApplicationContext
    private lateinit var js: JavaScriptSide

    @Before
    fun setUp() {
        server.start(0)
        NetWorkConfig.host = server.url()
        EventBus.getDefault().register(collector)
        context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        RNNativePackage().createNativeModules(context).forEach(context::registerNativeModule)
        js = context.jsSide
    }

    @After
    fun tearDown() {
        context.nativeModules.forEach { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
        EventBus.getDefault().unregister(collector)
        server.stop()
        NetWorkConfig.host = null
    }

    @Test
    fun localStorageKeepsWhatJsSaves() {
        js.call("RNNative", "saveLocal", "rn_tab", "customers")
        assertEquals("customers", js.call("RNNative", "getLocal", "rn_tab").value)
    }

    @Test
    fun callTellDialsAndResolvesWithTheCallsFirstUpdateLaterOnesAreEvents() {
        val p = js.call("RNNative", "callTell", """{"call_id":"c1","phone":"13800000001"}""")
        assertEquals("c1", com.google.gson.Gson().fromJson(collector.calls.single().data, Map::class.java)["call_id"])
        assertFalse(p.isSettled)

        EventBus.getDefault().post(TellCallUpdateEvent("c1", false, true, 0, "拨号中", false, "{}"))
        assertEquals("c1", (p.value as WritableMap).getString("callId"))
        EventBus.getDefault().post(TellCallUpdateEvent("c1", false, true, 35, "录音上传中", false, "{}"))
        assertEquals(35, (js.getEvents("tellCallUpdate").single() as WritableMap).toHashMap()["duration"])
    }

    @Test
    fun appStateChangesReachJsAsEvents() {
        EventBus.getDefault().post("RN_VIEW_STATE_SHOW")
        EventBus.getDefault().post(PhoneStatusEvent(1, "13800000001"))
        EventBus.getDefault().post(LoginEvent(true))
        assertEquals(listOf<Any>("show"), js.getEvents("RCTViewState"))
        assertEquals("""{"state":1,"number":"13800000001"}""", js.getEvents("dialState").single())
        assertEquals(1, js.getEvents("RNLogin").size)
    }

    @Test
    fun checkRNBundleTellsJsWhetherANewBundleCame() {
        val first = js.call("RNNative", "checkRNBundle", "lxyMain")
        assertTrue(first.await(10_000))
        assertEquals(true, (first.value as WritableMap).toHashMap()["new"])
        val second = js.call("RNNative", "checkRNBundle", "lxyMain")
        assertTrue(second.await(10_000))
        assertEquals(false, (second.value as WritableMap).toHashMap()["new"])
        assertTrue((second.value as WritableMap).getString("filePath").endsWith("/bundles/lxyMain/android/index.android.bundle"))
    }
}
