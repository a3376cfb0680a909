package com.dravozo.aike.sip

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.pjsip.pjsua2.CallInfo
import org.pjsip.pjsua2.OnRegStateParam
import org.pjsip.pjsua2.SipHost
import org.pjsip.pjsua2.pjsip_inv_state
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SipManagerTest {
    /**
     * Gathers the OnRegStateParam and CallInfo objects posted on the default EventBus; the lists
     * are guarded because a subscriber with the default thread mode runs on the posting thread,
     * which need not be the test thread.
     */
    class Collector {
        val regStates = mutableListOf<OnRegStateParam>()
        val callStates = mutableListOf<CallInfo>()

        @Subscribe fun onReg(prm: OnRegStateParam) { synchronized(this) { regStates.add(prm) } }
        @Subscribe fun onCall(ci: CallInfo) { synchronized(this) { callStates.add(ci) } }
    }

    private val collector = Collector()
    private lateinit var sip: SipManager
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        EventBus.getDefault().register(collector)
        SipHost.addUser("127.0.0.1", "1001", "secret")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        sip = SipManager.getInstance(activity)
        sip.initSip()
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(collector)
        MyApp.ep?.libDestroy()
        MyApp.ep = null
        // mInstance is private, so it is reached through reflection and set to null.
        SipManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        SipHost.reset()
    }

    /**
     * SipHost is awaited a second time because tasks run on the main looper can hand it further
     * work before the checks run.
     */
    private fun settle() {
        SipHost.awaitIdle()
        shadowOf(Looper.getMainLooper()).idle()
        SipHost.awaitIdle()
    }

    private fun registered(): Int {
        assertNotNull(sip.register("1001", "secret", "127.0.0.1"))
        settle()
        // The tests ignore this code; what they rely on is the assertNotNull on register's result
        // and the registration events already collected.
        return collector.regStates.last().code
    }

    @Test
    fun secondCallWhileOneIsActiveIsDropped() {
        registered()
        val first = SipHost.ring("sip:server@127.0.0.1", "sip:1001@127.0.0.1")
        settle()
        val second = SipHost.ring("sip:other@127.0.0.1", "sip:1001@127.0.0.1")
        settle()
        // The second INVITE arrives while the first still rings, and is expected to end
        // DISCONNECTED after exactly one final response, 603. Meanwhile the first call stays
        // current and in the EARLY state.
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, SipHost.getState(second))
        assertEquals(listOf(603), SipHost.getResponses(second))
        assertEquals(first, sip.currentCall.id)
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_EARLY, SipHost.getState(first))
    }

    @Test
    fun networkChangeAfterANetworkWithoutANameRegistersAgain() {
        registered()
        val before = collector.regStates.size
        fun join(name: String?) {
            val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED).also { shadowOf(it).setExtraInfo(name) }
            shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
            activity.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
            settle()
        }
        // A network with null extra info comes first, then two named ones; the test only requires
        // that regStates grows past the count left by the first registration.
        join(null)
        join("office")
        join("home")
        assertTrue(collector.regStates.size > before)
    }
}
