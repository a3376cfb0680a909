/*
 * Drives RecordingActivityCallbacks through real activity creation against the BackendServer that
 * AppStart starts once for the class, and checks four things: what creating an activity fetches,
 * what an organisation switch fetches again, the dialog for an expired login, and when a Faye
 * report is sent. setUp signs user 101 in, registers the callbacks and creates PhoneStatusService
 * so that their bind finds it. tearDown undoes this in reverse and puts back the globals the tests
 * change. Because onActivityCreated schedules a switch fetch 10 s later, tearDown waits that fetch
 * out before the next test.
 */
package com.dravozo.aike.recording

import android.os.Build
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import com.dravozo.aike.AKApplication
import com.dravozo.aike.R
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.RequestUCLogin
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.RecordingRig.until
import com.dravozo.aike.recording.entities.databean.FayeData
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue
import com.dravozo.aike.recording.utils.FayeNotification
import com.dravozo.aike.service.PhoneStatusService
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.utils.getAppFile
import com.dravozo.aike.widget.ContentDialog
import com.dravozo.aike.rn.AppStart
import com.google.gson.JsonParser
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** RecordingActivityCallbacks as the app drives it (an activity's creation), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SessionHousekeepingTest {

    companion object {
        private val server = AppStart.server

        // before the app starts, so all it asks for goes to the stand-in
        @BeforeClass @JvmStatic fun startBackend() = AppStart.before()
        @AfterClass @JvmStatic fun stopBackend() = AppStart.after()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test registers its own callbacks in setUp
     * and must unregister them in tearDown, or later activities in the process would still reach
     * them.
     */
    private val callbacks = RecordingActivityCallbacks()
    private var activity: ActivityController<AppCompatActivity>? = null
    /**
     * Holds the time of the last activity start or organisation switch; tearDown waits until 10.5
     * s have passed since then, so a delayed fetch started then ends inside this class.
     */
    private var createdAt = 0L
    private lateinit var service: ServiceController<PhoneStatusService>
    /**
     * Read when the test instance is made, before any test overwrites the static field by
     * reflection, so that tearDown can write the real value back.
     */
    private val manufacturer = Build.MANUFACTURER

    @Before
    fun setUp() {
        RecordingRig.start()
        AppConfig.userId = 101
        // the upload loop is another test's path: only the first activity would start it
        AudioProcessQueue.haveInit.set(true)
        app.registerActivityLifecycleCallbacks(callbacks)
        // This must come before start(), because it registers the created service as the answer to
        // bindService for PhoneStatusService's intent, so the bind during activity creation
        // connects to it.
        service = RecordingRig.phoneStatusService()
    }

    @After
    fun tearDown() {
        // onActivityCreated fetches the switches 10 s later: let that job end inside this class
        if (activity != null) until(12_000) { System.currentTimeMillis() - createdAt > 10_500 }
        activity?.pause()?.stop()?.destroy()
        app.unregisterActivityLifecycleCallbacks(callbacks)
        service.destroy()
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", manufacturer)
        AKApplication.getInstance().ishomeKeyEvent = false
        AppConfig.lastLoginTime = 0
        AppConfig.userId = 0
        AppConfig.screenPopUpState = false
        AppConfig.setSimNumber("", "")
        RecordingRig.reset()
    }

    private fun start(): AppCompatActivity {
        // Taken before the activity is built, so createdAt is never later than onActivityCreated
        // and the tearDown wait fully covers the fetch scheduled there.
        createdAt = System.currentTimeMillis()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        return activity!!.get()
    }

    @Test
    fun createdActivityFetchesRecordPathCallNumbersAndSwitches() {
        // Removing the saved record-path file first means its reappearance in the wait below shows
        // a fresh fetch, not a leftover.
        getAppFile("down_record_path.json").delete()
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        File(Environment.getExternalStorageDirectory(), "Recordings/call_rec").mkdirs()
        AppConfig.screenPopUpState = true
        start()

        // Both results arrive asynchronously, so the wait needs both the file and the second SIM
        // number; checking only one could race the other.
        until { getAppFile("down_record_path.json").exists() && SPUtils.getInstance().getStringSp(AppConfig.KEY_LOCAL_CALL_NUMBER2, "") != "" }
        // the ROM's folder that exists on the phone
        assertEquals("Recordings/call_rec", AppConfig.getFindRecordPath())
        // the user's two secondary numbers fill both SIMs
        assertEquals("17100000001", SPUtils.getInstance().getStringSp(AppConfig.KEY_LOCAL_CALL_NUMBER1, ""))
        assertEquals("17100000002", SPUtils.getInstance().getStringSp(AppConfig.KEY_LOCAL_CALL_NUMBER2, ""))

        // 10 s later the switches: pop-up on at the backend but no overlay permission, so it is turned off there
        until(12_000) { AppConfig.callHangUpWriteFollowUpState && !AppConfig.screenPopUpState }
        assertTrue(AppConfig.callHangUpWriteFollowUpState)
        assertFalse(AppConfig.screenPopUpState)
    }

    @Test
    fun organisationSwitchFetchesTheSwitchesOfTheNewUser() {
        start()
        until(12_000) { AppConfig.callHangUpWriteFollowUpState }
        assertTrue(AppConfig.callHangUpWriteFollowUpState)
        // the page switches to the other account of the organisation (its follow-up switch is off)
        val body = NetWorkUtil.getInstance().initRetrofitUC().login(RequestUCLogin("13800000002", "sales-102")).blockingFirst().string()
        val token = JsonParser.parseString(body).asJsonObject.getAsJsonObject("data").get("token").asString
        // Restarting createdAt makes tearDown also wait 10.5 s from the switch, covering the fetch
        // the switch starts.
        createdAt = System.currentTimeMillis()
        RecordingActivityCallbacks.switchOrg("""{"user":{"id":"102","token":"$token"}}""")
        until(12_000) { !AppConfig.callHangUpWriteFollowUpState }
        assertFalse(AppConfig.callHangUpWriteFollowUpState)
    }

    @Test
    fun loginOlderThanFifteenDaysShowsTheExpiryDialogWhoseButtonSignsOut() {
        AKApplication.getInstance().ishomeKeyEvent = true
        // This is 16 days back, past the 15-day limit the test is named for: 16 × 24 × 60 × 60 ×
        // 1000 = 1,382,400,000 ms. The L makes the product a Long, which it would need from 25
        // days on, where Int multiplication overflows.
        AppConfig.lastLoginTime = System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000
        val page = start()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val dialog = page.supportFragmentManager.findFragmentByTag("logout") as ContentDialog
        assertEquals("该账号由于长时间未操作登录已过期，需重新登录", dialog.mContent)
        // the session is not watched: PhoneStatusService is not bound
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())

        dialog.requireView().findViewById<android.view.View>(R.id.vTvContentBtn).performClick()
        assertEquals("", AppConfig.userToken)
        assertNull(AppConfig.userInfo)
        assertEquals(0L, AppConfig.lastLoginTime)
    }

    @Test
    fun fayeReportReachesTheBackendOnlyDuringAPcDialTask() {
        val data = FayeData("ringing", "13900000301", "13900000301", 301, "Lead", call_id = "pc-1")
        FayeNotification.instance.report(data)
        // The flag is set only from here on, so only the copy with call_id pc-2 should be sent.
        RecordHelper.instance.isCallTaskState = true
        FayeNotification.instance.report(data.copy(call_id = "pc-2"))

        until { server.fayeMessages().isNotEmpty() }
        // Once one message is in, a short pause lets a stray second one arrive, so that single()
        // below fails on it.
        Thread.sleep(200)
        val sent = server.fayeMessages().single().asJsonObject
        assertEquals("pc-2", sent.get("call_id").asString)
        assertEquals(101L, sent.get("user_id").asLong)
    }
}
