/*
 * Drives RNSip through the app's host against SipHost, on which the test adds user 1001 and rings
 * incoming calls. setUp clears the SipManager singleton, builds the React context, resumes a plain
 * Activity as its host and calls init. tearDown calls libDestroy on MyApp.ep, clears it and resets
 * SipHost, so the next test starts without registrations or calls. settle() waits for SipHost to
 * go idle and then idles the main looper; every SIP step is followed by it before asserting.
 * Results reach JS as promise values or as sipRegister and sipCallState events.
 */
package com.dravozo.aike.rn

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Looper
import com.dravozo.aike.sip.MyApp
import com.dravozo.aike.sip.SipManager
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaScriptSide
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.pjsip.pjsua2.SipHost
import org.pjsip.pjsua2.pjsip_inv_state
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The SIP jobs as JS drives them through the RNSip module of the app's own host. */
@RunWith(RobolectricTestRunner::class)
class RNSipTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() = AppStart.before()
        @AfterClass @JvmStatic fun stopBackend() = AppStart.after()
    }

    private lateinit var context: ReactApplicationContext
    private lateinit var js: JavaScriptSide
    private lateinit var screen: ActivityController<Activity>

    @Before
    fun setUp() {
        // a test run with the real AKApplication leaves one behind (its onTerminate asks for the SipManager)
        SipManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        SipHost.addUser("127.0.0.1", "1001", "secret")
        AppStart.awaitBundleUpdate()
        AppStart.forgetSipManager() // the one the previous test's app left
        context = AppStart.reactContext()
        screen = Robolectric.buildActivity(Activity::class.java).setup()
        // The context gets a current activity before init runs.
        context.onHostResume(screen.get())
        js = context.jsSide
        js.call("RNSip", "init")
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
        AppStart.dropHost()
        MyApp.ep?.libDestroy()
        MyApp.ep = null
        AppStart.forgetSipManager()
        SipHost.reset()
    }

    private fun settle() {
        SipHost.awaitIdle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun register(password: String): PromiseImpl {
        // The returned promise's state is final once settle has run.
        val p = js.call("RNSip", "register", """{"userName":"1001","password":"$password","address":"127.0.0.1"}""")
        settle()
        return p
    }

    /**
     * Reads each sipCallState event's JSON string for its numeric state, in arrival order.
     */
    private fun callStates() = js.getEvents("sipCallState").map { JSONObject(it as String).getInt("state") }

    @Test
    fun registerResolvesThenLaterRegistrationsReachJsAsSipRegister() {
        val p = register("secret")
        assertTrue(p.isResolved)
        assertEquals(200, JSONObject(p.value as String).getInt("code"))
        // A registration that settles a waiting promise is not also sent as an event.
        assertTrue(js.getEvents("sipRegister").isEmpty())

        // a network change registers again: no promise is waiting, so JS gets the event
        SipManager.getInstance(null).notifyChangeNetwork()
        shadowOf(Looper.getMainLooper()).idle()
        settle()
        assertEquals(200, JSONObject(js.getEvents("sipRegister").single() as String).getInt("code"))
    }

    @Test
    fun afterAReloadOnlyTheNewContextHearsSip() {
        val old = js
        val manager = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager
        // Replaces the current context; js is switched to the new side, and the old side must
        // receive no sipRegister from the new registration.
        manager.recreateReactContextInBackground()
        js = manager.currentReactContext!!.jsSide
        assertTrue(register("secret").isResolved)
        assertTrue(old.getEvents("sipRegister").isEmpty())
    }

    @Test
    fun registerWithWrongPasswordRejectsWithTheRegistrarCode() {
        val p = register("wrong")
        assertTrue(p.isRejected)
        // The registrar's 403 for a wrong password becomes the rejection code, as a string.
        assertEquals("403", p.code)
    }

    @Test
    fun incomingCallIsAnsweredMutedAndHungUpWithStatesSentToJs() {
        register("secret")
        assertTrue(js.call("RNSip", "answerCall").isRejected) // no call yet: 404
        val id = SipHost.ring("sip:server@127.0.0.1", "sip:1001@127.0.0.1")
        settle()
        // A ringing incoming call reaches JS as a single EARLY state.
        assertEquals(listOf(pjsip_inv_state.PJSIP_INV_STATE_EARLY), callStates())

        assertEquals("{}", js.call("RNSip", "answerCall").value)
        settle()
        // Answering sends 200 after the 180 that ringing produced.
        assertEquals(listOf(180, 200), SipHost.getResponses(id))
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, callStates().last())

        assertTrue(js.call("RNSip", "setMute", true).isResolved)
        // Muting stops the capture from transmitting to the call; setSpeark switches on the system
        // speakerphone.
        assertFalse(SipHost.isCaptureTransmittingTo(id))
        assertTrue(js.call("RNSip", "setSpeark", true).isResolved)
        assertTrue((context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isSpeakerphoneOn)

        assertEquals("{}", js.call("RNSip", "hangupCall").value)
        settle()
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, SipHost.getState(id))
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, callStates().last())
        // With no call left, hangupCall rejects with 404, as answerCall did before the first ring.
        assertEquals("404", js.call("RNSip", "hangupCall").code)

        // a later call (the first ended muted) mutes and unmutes too
        val next = SipHost.ring("sip:server@127.0.0.1", "sip:1001@127.0.0.1")
        settle()
        js.call("RNSip", "answerCall")
        settle()
        assertTrue(js.call("RNSip", "setMute", true).isResolved)
        assertFalse(SipHost.isCaptureTransmittingTo(next))
        assertTrue(js.call("RNSip", "setMute", false).isResolved)
        assertTrue(SipHost.isCaptureTransmittingTo(next))
    }
}
