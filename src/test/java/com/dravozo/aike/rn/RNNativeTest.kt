/*
 * Exercises RNNative through a React context built from the app's own host. JS calls go in via
 * jsSide.call, and results come back either as promise values or as events that getEvents returns
 * by name. A Collector on the default EventBus records what RNNative posts, while the tests post
 * app events themselves to see what reaches JS. tearDown resets shared static state (RNActivity's
 * stack, AppConfig's session, the EventBus registration) so no test depends on another's
 * leftovers.
 */
package com.dravozo.aike.rn

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.SubscriptionManager
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.constant.EventBusConstant
import com.dravozo.aike.entity.MainActivityInitData
import com.dravozo.aike.activity.MainActivity
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent
import com.dravozo.aike.rn.event.LoginEvent
import com.dravozo.aike.rn.event.PhoneStatusEvent
import com.dravozo.aike.rn.event.TellCallEvent
import com.facebook.react.bridge.JavaScriptSide
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File

/** RNNative's method families as JS calls them, through the package the app registers in its own host. */
@RunWith(RobolectricTestRunner::class)
class RNNativeTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() = AppStart.before()
        @AfterClass @JvmStatic fun stopBackend() = AppStart.after()
    }

    /**
     * EventBus picks handlers by event type; with the default posting thread mode, delivery
     * happens synchronously inside post, so tests can assert right after a call.
     */
    class Collector {
        val calls = mutableListOf<TellCallEvent>()
        val posts = mutableListOf<Any>()
        @Subscribe fun on(e: TellCallEvent) { calls.add(e) }
        @Subscribe fun on(e: String) { posts.add(e) }
        @Subscribe fun on(e: MainActivityInitData) { posts.add(e) }
    }

    private val collector = Collector()
    private lateinit var bundle: File
    private lateinit var js: JavaScriptSide
    private lateinit var context: ReactApplicationContext
    /**
     * Set only by the linkH5 test and null elsewhere, so tearDown skips it then.
     */
    private var screen: ActivityController<Activity>? = null

    @Before
    fun setUp() {
        bundle = AppStart.awaitBundleUpdate()
        EventBus.getDefault().register(collector)
        context = AppStart.reactContext()
        js = context.jsSide
    }

    @After
    fun tearDown() {
        screen?.pause()?.stop()?.destroy() // ActivityHolder keeps it until then
        AppStart.dropHost()
        EventBus.getDefault().unregister(collector)
        RNActivity.rnActivitys.clear()
        RNActivity.rnActivity = null
        AppConfig.clearUserInfo()
    }

    @Test
    fun callTellDialsAndResolvesWithTheCallsFirstUpdateLaterOnesAreEvents() {
        // callTell posts a TellCallEvent carrying the given JSON, and its promise stays pending
        // until an update for the same call id arrives.
        val p = js.call("RNNative", "callTell", """{"call_id":"c1","phone":"13800000001"}""")
        assertEquals("c1", com.google.gson.Gson().fromJson(collector.calls.single().data, Map::class.java)["call_id"])
        assertFalse(p.isSettled)

        // The first update for c1 resolves the promise with callId. The later one, with 35 as its
        // duration, finds no promise waiting and goes out as a tellCallUpdate event.
        EventBus.getDefault().post(TellCallUpdateEvent("c1", false, true, 0, "拨号中", false, "{}"))
        assertEquals("c1", (p.value as WritableMap).getString("callId"))
        EventBus.getDefault().post(TellCallUpdateEvent("c1", false, true, 35, "录音上传中", false, "{}"))
        assertEquals(35, (js.getEvents("tellCallUpdate").single() as WritableMap).toHashMap()["duration"])
    }

    @Test
    fun appStateChangesReachJsAsEvents() {
        // The string RN_VIEW_STATE_SHOW becomes RCTViewState "show"; PhoneStatusEvent becomes a
        // dialState JSON string with state and number; LoginEvent becomes one RNLogin event.
        EventBus.getDefault().post("RN_VIEW_STATE_SHOW")
        EventBus.getDefault().post(PhoneStatusEvent(1, "13800000001"))
        EventBus.getDefault().post(LoginEvent(true))
        assertEquals(listOf<Any>("show"), js.getEvents("RCTViewState"))
        assertEquals("""{"state":1,"number":"13800000001"}""", js.getEvents("dialState").single())
        assertEquals(1, js.getEvents("RNLogin").size)
    }

    @Test
    fun bundleCheckAfterTheAppsStartUpdateFindsNothingNewAndTheLocalVersion() {
        // The start-up update already fetched 1.0.1, so the check reports new as false, with the
        // bundle path and versionInfo as a JSON string.
        val check = js.call("RNNative", "checkRNBundle", "lxyMain")
        assertTrue(check.await(10_000))
        val answer = (check.value as WritableMap).toHashMap()
        assertEquals(false, answer["new"])
        assertEquals(bundle.path, answer["filePath"])
        assertEquals("1.0.1", JSONObject(answer["versionInfo"] as String).getString("version"))
        // value is read without awaiting, so getLocalVersion must have resolved within the call.
        val local = js.call("RNNative", "getLocalVersion", "lxyMain").value as WritableMap
        assertEquals("1.0.1", JSONObject(local.getString("data")).getString("version"))
    }

    @Test
    fun linkH5OpensTheH5ScreenAndSpeedOffGoesHome() {
        // A resumed plain Activity gives RNNative an activity to start the H5 screen from; its
        // shadow then yields the started intent.
        screen = Robolectric.buildActivity(Activity::class.java).setup()
        val top = screen!!.get()
        assertEquals("", js.call("RNNative", "linkH5", "/customer/detail?id=3").value)
        // The intent shows up only after the main looper is idled, so the start runs on posted
        // work.
        shadowOf(Looper.getMainLooper()).idle()
        val h5 = shadowOf(top).nextStartedActivity
        assertEquals(MainActivity::class.java.name, h5.component!!.className)
        assertTrue(h5.getBooleanExtra("rnIn", false))
        // The path is appended to hybridUrl without a separator, so JS passes it with its leading
        // slash.
        assertEquals(NetWorkConfig.hybridUrl + "/customer/detail?id=3", h5.getStringExtra("url"))

        assertEquals("", js.call("RNNative", "changeSpeed", true).value)
        assertTrue(RNNative.getAppSpeed())
        assertEquals("", js.call("RNNative", "changeSpeed", false).value)
        // Going home is read from the application's shadow, not from the activity's.
        val home = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(NetWorkConfig.hybridUrl, home.getStringExtra("url"))
    }

    @Test
    fun popFinishesTheCurrentScreenAndTellsJsWhichScreenIsOnTop() {
        // These RNActivity instances are built but never created, so their hostName and the static
        // stack are filled in by hand.
        val (below, top) = listOf("customer", "customer/detail").map { host ->
            Robolectric.buildActivity(RNActivity::class.java).get().also { it.hostName = host; RNActivity.rnActivitys.add(it) }
        }
        RNActivity.rnActivity = top
        // onHostResume makes top the context's current activity, the one pop finishes.
        context.onHostResume(top)
        assertNull(js.call("RNNative", "pop").value)
        assertTrue(top.isFinishing)
        assertEquals(listOf(below), RNActivity.rnActivitys)
        assertEquals(below, RNActivity.rnActivity)
        // RNOnPause carries customer, the hostName of the screen now on top, not of the one that
        // closed.
        assertEquals(listOf<Any>("customer"), js.getEvents("RNOnPause"))

        // the last RN screen closes too: none is left on top
        context.onHostResume(below)
        // Popping the last RN screen still resolves and leaves no top screen.
        assertTrue(js.call("RNNative", "pop").isResolved)
        assertTrue(below.isFinishing)
        assertTrue(RNActivity.rnActivitys.isEmpty())
        assertNull(RNActivity.rnActivity)
    }

    @Test
    fun simAmountOnceThePhoneStateMayBeRead() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // With READ_PHONE_STATE granted, two active subscriptions make getSimAmount report 2.
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo())
        assertEquals(2, js.call("RNNative", "getSimAmount").value)
    }

    @Test
    fun switchOrgThenUserInfoSetTheSessionAndToLoginClearsItAndAsksForLogin() {
        // The user id arrives as the string "42" and is held as the number 42; callCenter comes
        // from features.
        js.call("RNNative", "switchOrg", """{"user":{"id":"42","token":"t-42"},"org":{"corpId":"corp-7"},"features":{"callCenter":true}}""")
        assertEquals(42, AppConfig.userId)
        assertEquals("t-42", AppConfig.userToken)
        assertEquals("corp-7", AppConfig.cropId)
        assertTrue(AppConfig.callCenter)
        // The check relies on MainActivityInitData's equality with a newly built instance.
        assertTrue(collector.posts.contains(MainActivityInitData(true)))

        // updateUserInfo fills userInfo and uId; getCommonHttpInfo then returns the token and
        // userInfo serialized as a JSON string.
        js.call("RNNative", "updateUserInfo", """{"id":42,"uid":9,"name":"王五","phone":"13800000002"}""")
        assertEquals("王五", AppConfig.userInfo!!.name)
        assertEquals(9, AppConfig.uId)
        val info = js.call("RNNative", "getCommonHttpInfo").value as WritableMap
        assertEquals("t-42", info.getString("token"))
        assertEquals("王五", JSONObject(info.getString("userInfo")).getString("name"))

        // toLogin clears the session and posts NAVIGATE_LOGOUT; its log line reaches the backend
        // later, hence up to 100 polls of 50 ms, about 5 s.
        js.call("RNNative", "toLogin")
        assertNull(AppConfig.userInfo)
        assertEquals(0, AppConfig.userId)
        assertEquals("", AppConfig.userToken)
        assertTrue(collector.posts.contains(EventBusConstant.NAVIGATE_LOGOUT))
        repeat(100) { if (AppStart.server.appLogs().none { it.toString().contains("H5通知重新登录") }) Thread.sleep(50) }
        assertTrue(AppStart.server.appLogs().any { it.toString().contains("H5通知重新登录") })
    }

    @Test
    fun openAppSettingOpensThisAppsDetailsPage() {
        js.call("RNNative", "openAppSetting")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.action)
        assertEquals(Uri.fromParts("package", context.packageName, null), intent.data)
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
