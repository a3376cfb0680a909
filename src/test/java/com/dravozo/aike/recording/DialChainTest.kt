/*
 * Tests the dial chain, TellCallUtil and RecordHelper.handleDialMsg, inside the running
 * application. AppStart starts the backend once per class, before the app does. Each test starts
 * RecordingRig, builds a plain Activity to dial from, and registers on EventBus for
 * TellCallUpdateEvent; tearDown undoes these in reverse order. The checks cover the ACTION_CALL
 * intent started, the events posted, local SalesDynamicsManager rows by call id, the server's dial
 * log, and the steps passed to the step callback. When a test makes a second dial, it first resets
 * FastTrigger's lastTime through reflection, because a repeat within 3 s is dropped.
 */
package com.dravozo.aike.recording

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.lxytool.FastTrigger
import com.dravozo.aike.recording.RecordingRig.until
import com.dravozo.aike.recording.entities.databean.DialMsgBean
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.utils.TellCallUtil
import com.dravozo.aike.rn.AppStart
import com.yanzhenjie.permission.bridge.BridgeService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import java.util.concurrent.CopyOnWriteArrayList

/** The dial chain in the running app (AKApplication), its bridge on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DialChainTest {

    companion object {
        /**
         * The same server AppStart starts and stops, so its dial log records what the app sent.
         */
        private val server = AppStart.server

        // before the app starts, so all it asks for goes to the stand-in
        @BeforeClass @JvmStatic fun startBackend() = AppStart.before()
        @AfterClass @JvmStatic fun stopBackend() = AppStart.after()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: ActivityController<Activity>
    /**
     * A thread-safe list, since events may be posted from the chain's own threads while a test
     * reads it.
     */
    private val events = CopyOnWriteArrayList<TellCallUpdateEvent>()

    /**
     * Receives every TellCallUpdateEvent while this test is registered on the default bus.
     */
    @Subscribe
    fun onEvent(e: TellCallUpdateEvent) {
        events.add(e)
    }

    @Before
    fun setUp() {
        RecordingRig.start()
        // A plain Activity is enough to host tellCall; it is taken through setup and torn down
        // after each test.
        activity = Robolectric.buildActivity(Activity::class.java).setup()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        activity.pause().stop().destroy()
        RecordingRig.reset()
    }

    /**
     * Grants every permission these tests need for the chain to reach the call;
     * busyLineOrMissingPermissionStopsBeforeDialLog later denies CALL_PHONE again.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * The number has dashes, and the placed call is expected as tel:13900000301, digits only.
     */
    private fun dial(callId: String) = DialMsgBean(call_id = callId, push_type = 11, number = "139-0000-0301", name = "赵线索",
        name_type = "lead", caller_id = "301", caller_type = "Lead", phone_type = "手机", call_mode = "app")

    private fun placedCall(): Intent? {
        var placed: Intent? = null
        // Polls up to 3000 ms, skipping started activities that are not ACTION_CALL, and returns
        // null if no call was placed.
        until(3000) { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CALL }?.also { placed = it } != null }
        return placed
    }

    @Test
    fun tellCallPlacesCallKeepsLocalRowAndCrmDialLog() {
        grant()
        AppConfig.setCallCenter(true)
        TellCallUtil.tellCall(activity.get(), """{"call_id":"call-dial","name":"赵线索","name_type":"lead","caller_id":"301",
            "caller_type":"Lead","companyName":"","number":"139-0000-0301","middle_call_number":"","carousel_card_no":""}""", null)

        // The dashes are stripped in the dialled Uri.
        assertEquals("tel:13900000301", placedCall()!!.data.toString())
        assertTrue(events.single { it.callId == "call-dial" }.success)
        // single() fails if there is no local row for the call id, or more than one; status 1 is
        // what this path stores.
        val row = SalesDynamicsManager.instance.getDataWithCallId("call-dial").single()
        assertEquals(1, row.status)
        assertEquals("13900000301", row.phoneNumber)
        // The CRM dial log is looked up by the local row's itemId, linking the two records.
        val log = server.dialLog(row.itemId)
        assertEquals("13900000301", log.get("phone_number").asString)
        // the callee's name, not the logged-in user's
        assertEquals("赵线索", log.get("name").asString)
    }

    @Test
    fun callWithoutMiddleNumberIsDialledAndAPublicOneRefused() {
        grant()
        AppConfig.setCallCenter(true)
        // %s becomes own or public. There is no middle_call_number key, so the public path has no
        // middle number to dial.
        val call = """{"call_id":"call-%s","name":"赵线索","name_type":"lead","caller_id":"301","caller_type":"Lead","number":"139-0000-0301"}"""
        TellCallUtil.tellCall(activity.get(), call.format("own"), null)
        assertEquals("tel:13900000301", placedCall()!!.data.toString())
        TellCallUtil.tellCallPublic(activity.get(), call.format("public"), null)
        // The public path refuses with the empty-middle-number message, posted as an event for
        // that call id.
        assertEquals("拨打小号电话失败,中间号为空", events.single { it.callId == "call-public" }.msg)
    }

    @Test
    fun sameRequestWithinThreeSecondsIsDropped() {
        grant()
        RecordHelper.instance.handleDialMsg(dial("call-first"))
        // Arrives within 3 s of the first request, so no row is stored for it, while the first
        // request still places its call.
        RecordHelper.instance.handleDialMsg(dial("call-again"))
        assertTrue(placedCall() != null)
        assertTrue(SalesDynamicsManager.instance.getDataWithCallId("call-again").isEmpty())
    }

    @Test
    fun carouselDialNeedsTwoSimCards() {
        grant()
        val steps = mutableListOf<String>()
        // Carousel with only the default SIM: nothing is dialled, no row is stored and no step is
        // reported.
        RecordHelper.instance.handleDialMsg(dial("call-one-sim").copy(enable_carousel = true, carousel_card_no = 1)) { step, _, _ -> steps.add(step) }
        assertNull(placedCall())
        assertTrue(SalesDynamicsManager.instance.getDataWithCallId("call-one-sim").isEmpty())
        assertEquals(emptyList<String>(), steps)

        // Two active subscriptions in slots 0 and 1 give the two SIM cards that carousel dialling
        // needs.
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo())
        // FastTrigger is passed as the instance, so the field is set on that object itself.
        FastTrigger::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(FastTrigger, 0L) // past the 3 s
        RecordHelper.instance.handleDialMsg(dial("call-two-sims").copy(enable_carousel = true, carousel_card_no = 1))
        assertEquals("tel:13900000301", placedCall()!!.data.toString())
    }

    @Test
    fun busyLineOrMissingPermissionStopsBeforeDialLog() {
        grant()
        val steps = mutableListOf<String>()
        val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // OFFHOOK means a call is already in progress, which must stop the dial before any row or
        // step.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        RecordHelper.instance.handleDialMsg(dial("call-busy")) { step, _, _ -> steps.add(step) }
        assertNull(placedCall())
        assertTrue(SalesDynamicsManager.instance.getDataWithCallId("call-busy").isEmpty())

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE)
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        // the permission prompt opens (AndPermission's bridge) and is left unanswered
        val bridge = Robolectric.buildService(BridgeService::class.java).create().get().onBind(Intent())
        // Binds the app's andpermission bridge action to that binder, so the permission request
        // can start and then waits with no answer.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app.packageName + ".andpermission.bridge")
            .setPackage(app.packageName), ComponentName(app, BridgeService::class.java), bridge)
        FastTrigger::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(FastTrigger, 0L) // past the 3 s
        RecordHelper.instance.handleDialMsg(dial("call-denied")) { step, _, _ -> steps.add(step) }
        assertNull(placedCall())
        assertTrue(SalesDynamicsManager.instance.getDataWithCallId("call-denied").isEmpty())
        // no CRM dial log was asked for
        assertEquals(emptyList<String>(), steps)
    }
}
