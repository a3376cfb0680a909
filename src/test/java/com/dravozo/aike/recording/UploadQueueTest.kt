/*
 * Runs the end of a call through the recording module started by RecordingRig. Outcomes are read
 * back from BackendServer (dial logs, stored files) and from the TellCallUpdateEvents this
 * instance collects over EventBus. Each test first lays down its SalesDynamicsManager rows,
 * CallLogProvider rows and recording files in a per-test folder. It then either starts
 * AudioProcessQueue's chain with initAudioChain or moves the shadow TelephonyManager through call
 * states, and polls with until. setUp signs in, grants the phone-state and call-log permissions,
 * creates PhoneStatusService and registers for events; tearDown reverses that, and
 * RecordingRig.reset empties the queue and rows between tests.
 */
package com.dravozo.aike.recording

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.CallLog
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.widget.TextView
import com.dravozo.aike.activity.MainActivity
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.RecordingRig.until
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue
import com.dravozo.aike.recording.uploadrecord.ReCallAudioLoopUpload
import com.dravozo.aike.rn.RNNative
import com.dravozo.aike.service.PhoneStatusService
import com.dravozo.aike.rn.AppStart
import com.facebook.react.bridge.ReactApplicationContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.net.URL
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** A call's end in the running app: the row settled, its recording matched and uploaded to the stand-in, the follow-up page;
 * an incoming call's float box; a DX call's recording. */
@RunWith(RobolectricTestRunner::class)
class UploadQueueTest {

    companion object {
        private val server = AppStart.server

        // before the app starts, so all it asks for goes to the stand-in
        @BeforeClass @JvmStatic fun startBackend() = AppStart.before()
        @AfterClass @JvmStatic fun stopBackend() = AppStart.after()
    }

    @get:Rule
    val folder = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * EventBus's default mode delivers events on the posting thread, which can be a queue thread
     * while the test thread reads the list, hence the copy-on-write list.
     */
    private val events = CopyOnWriteArrayList<TellCallUpdateEvent>()
    private lateinit var service: ServiceController<PhoneStatusService>

    @Subscribe
    fun onEvent(e: TellCallUpdateEvent) {
        events.add(e)
    }

    @Before
    fun setUp() {
        RecordingRig.start()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG)
        service = Robolectric.buildService(PhoneStatusService::class.java).create()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        service.destroy()
        AppConfig.screenPopUpState = false
        RecordingRig.reset()
    }

    /**
     * Sets the shadow TelephonyManager's call state and number, which is the change these tests
     * rely on PhoneStatusService to see.
     */
    private fun call(state: Int, number: String) =
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setCallState(state, number)

    /** The row SaveSqlProcess leaves for a call placed from the app. */
    private fun dialed(callId: String, number: String, itemId: Long?, start: Long) = SalesDynamicsModel().apply {
        this.callId = callId; this.itemId = itemId; phoneNumber = number; dialType = "outgoing"; status = 1; createTime = start
        callerId = "301"; callerType = "Lead"; nameType = "lead"; name = "赵线索"
        // Keeps insertData's return as the row's id, which the tests later look up with
        // getDateById.
        id = SalesDynamicsManager.instance.insertData(this)
        RecordHelper.instance.modeCallId = callId
    }

    /**
     * Returns an empty list when the dial log has no audio_ids yet, so the size checks inside
     * until can run before any upload.
     */
    private fun audioIds(itemId: Long) = server.dialLog(itemId).getAsJsonArray("audio_ids")?.map { it.asString } ?: emptyList()

    @Test
    fun hangUpInTheBackgroundUploadsTheMatchedRecordingToTheDialLog() {
        val dir = folder.newFolder("rec")
        AppConfig.setFindRecordPathManual(dir.absolutePath)
        // The call began 50 s ago; its call-log row starts 3 s later and lasts 40 s, so the call
        // ended 7 s before now.
        val start = System.currentTimeMillis() - 50_000
        val itemId = RecordingRig.crmDialLog("call-hang", "13900000302")
        val model = dialed("call-hang", "13900000302", itemId, start)
        CallLogProvider.call("13900000302", CallLog.Calls.OUTGOING_TYPE, start + 3000, 40)
        File(dir, "a.amr").writeText("audio")
        // the app started (RecordingActivityCallbacks), then went to the background
        AudioProcessQueue.instance.initAudioChain(Robolectric.buildActivity(Activity::class.java).create().get())
        val js = ReactApplicationContext(app).let { it.registerNativeModule(RNNative(it)); it.jsSide }

        call(TelephonyManager.CALL_STATE_OFFHOOK, "13900000302")
        call(TelephonyManager.CALL_STATE_IDLE, "")
        // Advances the main looper's clock by UPLOAD_DELAY, so work delayed by that much after the
        // hang-up runs now instead of after real time.
        ShadowLooper.idleMainLooper(PhoneStatusService.UPLOAD_DELAY, TimeUnit.MILLISECONDS)
        // All three must hold before asserting: one audio id, the connection reported, and the
        // local row deleted.
        until { audioIds(itemId).size == 1 && server.dialLog(itemId).has("is_connected") && SalesDynamicsManager.instance.getDateById(model.id) == null }

        val log = server.dialLog(itemId)
        // talk_time is the call log's 40 s.
        assertEquals("40", log.get("talk_time").asString)
        assertEquals("true", log.get("is_connected").asString)
        assertEquals("audio", URL("${server.url()}/files/audio_DialLog_${itemId}_a.amr").readText())
        assertTrue(audioIds(itemId).single().toInt() > 0)
        // no follow-up page from the background
        assertNull(shadowOf(app).nextStartedActivity)
        // RN hears the call state
        assertEquals(listOf(2, 0), js.getEvents("dialState").map { JSONObject(it as String).getInt("state") })
    }

    @Test
    fun failedUploadIsKeptAndSentOnRetry() {
        val dir = folder.newFolder("call_rec")
        val callStart = System.currentTimeMillis() - 60_000
        val callEnd = callStart + 40_000
        // This file was last modified 120 s before the call began, while the next one was modified
        // 1 s after it ended; the assertion below expects the later one to be matched.
        File(dir, "older.mp3").apply { writeText("x"); setLastModified(callStart - 120_000) }
        File(dir, "13900000302.mp3").apply { writeText("audio"); setLastModified(callEnd + 1000) }
        AppConfig.setFindRecordPathManual(dir.absolutePath)
        val itemId = RecordingRig.crmDialLog("call-up", "13900000302")
        // This row has an end time and duration but no recordFilePath, so the queue must find its
        // file in dir.
        val id = SalesDynamicsManager.instance.insertData(SalesDynamicsModel().apply {
            callId = "call-up"; this.itemId = itemId; phoneNumber = "13900000302"; dialType = "outgoing"
            status = 3; createTime = callStart; endTime = callEnd; duration = 38
        })
        // an incoming call's recording, already matched
        val inItemId = RecordingRig.crmDialLog("call-in", "13900000303")
        val inId = SalesDynamicsManager.instance.insertData(SalesDynamicsModel().apply {
            callId = "call-in"; this.itemId = inItemId; phoneNumber = "13900000303"; dialType = "incoming"
            status = 3; createTime = callStart; endTime = callEnd; duration = 20
            // Its file is already given, so this row needs only the upload.
            recordFilePath = File(dir, "in.mp3").apply { writeText("in"); setLastModified(callStart - 60_000) }.absolutePath
        })

        // Kept so that the server comes back on the same port that NetWorkConfig.host still names.
        val port = URL(server.url()).port
        server.stop() // the backend can't be reached
        AudioProcessQueue.instance.initAudioChain(Robolectric.buildActivity(Activity::class.java).get())
        // Both rows must have reported before checking; the last event carries the upload-failure
        // message.
        until { events.map { it.callId }.containsAll(listOf("call-up", "call-in")) }
        assertEquals("录音上传失败", events.last().msg)
        // the failed rows stay, with their files, for the retry
        assertEquals(File(dir, "13900000302.mp3").absolutePath, SalesDynamicsManager.instance.getDateById(id)!!.recordFilePath)
        assertNotNull(SalesDynamicsManager.instance.getDateById(inId))

        server.start(port)
        AudioProcessQueue.instance.retryFailModel("")
        // Uploaded rows are deleted locally, so both being gone means both uploads went through.
        until { SalesDynamicsManager.instance.getDateById(id) == null && SalesDynamicsManager.instance.getDateById(inId) == null }
        assertEquals("in", URL("${server.url()}/files/audio_DialLog_${inItemId}_in.mp3").readText())
        assertEquals(1, audioIds(itemId).size)
        assertEquals("audio", URL("${server.url()}/files/audio_DialLog_${itemId}_13900000302.mp3").readText())
    }

    @Test
    fun unansweredCallIsNotReportedAndAnUnreadableCallLogKeepsTheRow() {
        val start = System.currentTimeMillis() - 50_000
        // this call's call-log row can't be read (its duration is no number)
        val kept = dialed("call-unread", "13900000303", RecordingRig.crmDialLog("call-unread", "13900000303"), start)
        CallLogProvider.rows.add(mapOf(CallLog.Calls.NUMBER to "13900000303", CallLog.Calls.TYPE to CallLog.Calls.OUTGOING_TYPE,
            CallLog.Calls.DATE to start + 3000, CallLog.Calls.DURATION to "?", CallLog.Calls.CACHED_NAME to null))
        // nobody answered this one
        val itemId = RecordingRig.crmDialLog("call-missed", "13900000302")
        val missed = dialed("call-missed", "13900000302", itemId, start)
        CallLogProvider.call("13900000302", CallLog.Calls.OUTGOING_TYPE, start + 3000, 0)

        AudioProcessQueue.instance.initAudioChain(Robolectric.buildActivity(Activity::class.java).get())
        until { SalesDynamicsManager.instance.getDateById(missed.id) == null }
        // Waits up to 2 s in case a report is late, then checks that none came.
        until(2000) { server.dialLog(itemId).has("is_connected") }
        assertFalse(server.dialLog(itemId).has("is_connected"))
        // The row whose call-log entry could not be read stays in the table.
        assertNotNull(SalesDynamicsManager.instance.getDateById(kept.id))
    }

    @Test
    fun rowsQueuedFromSeveralThreadsWhileTheQueueRunsAreEachTakenOnce() {
        // no recording folder: each row fails at once, so the queue moves on while rows are still being added
        AudioProcessQueue.instance.initAudioChain(Robolectric.buildActivity(Activity::class.java).get())
        // Four threads each add 1000 rows with call ids q-<thread>-<index>, 4000 distinct ids in
        // all, while the queue is already taking them.
        val adders = (0 until 4).map { t ->
            Thread { repeat(1000) { AudioProcessQueue.instance.addUpLoadModel(SalesDynamicsModel().apply { callId = "q-$t-$it"; status = 3 }) } }
        }
        adders.forEach { it.start() }
        adders.forEach { it.join() }
        until(20_000) { events.size >= 4000 }
        // A short pause lets any extra event from a row taken twice arrive before counting.
        Thread.sleep(300)
        // Expects exactly 4000 events and 4000 distinct ids: a lost row fails both checks, and a
        // row taken twice fails the count.
        assertEquals(4000, events.size)
        assertEquals(4000, events.map { it.callId }.toSet().size)
    }

    @Test
    fun hangUpInTheForegroundOpensTheWriteFollowPageForTheLead() {
        // the switch as RecordingActivityCallbacks fetches it
        RecordingActivityCallbacks().getCallHangUpWriteFollowUpState()
        until { AppConfig.callHangUpWriteFollowUpState }
        // A resumed activity keeps the app in the foreground for the hang-up below.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        dialed("call-follow", "13900000301", null, System.currentTimeMillis() - 30_000)

        call(TelephonyManager.CALL_STATE_OFFHOOK, "13900000301")
        call(TelephonyManager.CALL_STATE_IDLE, "")
        var page: android.content.Intent? = null
        // nextStartedActivity hands out each started intent once, so the loop drops other intents
        // until one for MainActivity turns up.
        until { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }?.also { page = it } != null }

        // The page's query comes from the row: id is its callerId 301, businessName is its name
        // URI-encoded, and loggableType is its callerType.
        assertTrue(page!!.getStringExtra("url")!!.endsWith("/#/write-follow?id=301&isRnIn=false&notClick=true&businessName=" +
            Uri.encode("赵线索") + "&loggableType=Lead&isVisible=true"))
        activity.pause().stop().destroy()
    }

    @Test
    fun incomingCallShowsTheCallerInTheFloatBoxUntilTapped() {
        AppConfig.screenPopUpState = true
        // Overlay permission is granted on top of the switch; without it the pop-up switch gets
        // turned off.
        ShadowSettings.setCanDrawOverlays(true)
        // The shadow window manager lists the views added to it, which is where the float box
        // appears.
        val wm = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        call(TelephonyManager.CALL_STATE_RINGING, "13900000601")
        until { wm.views.isNotEmpty() }
        val box = wm.views.single() as TextView
        // Three lines from the backend for this number: contact name, company, then the number.
        assertEquals("吴联系人\n孙客户公司\n13900000601", box.text.toString())
        box.performClick()
        assertTrue(wm.views.isEmpty())
    }

    @Test
    fun dxCallWithoutARecordingGetsTheFileMadeDuringIt() {
        val dir = folder.newFolder("dx")
        AppConfig.setFindRecordPathManual(dir.absolutePath)
        // the stand-in's dx-call-701: begun 2024-05-06 10:00:00 China time, released at 1714961035000
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"))
        File(dir, "dx.mp3").apply { writeText("audio"); setLastModified(1714961035000) }
        AudioProcessQueue.instance.initAudioChain(Robolectric.buildActivity(Activity::class.java).create().get())
        // Starts the pass over connected DX calls that have no recording.
        ReCallAudioLoopUpload.upload()
        val dx = NetWorkUtil.getInstance().initRetrofitDX()
        // The list empties once call 701 has its recording.
        until { dx.listCallRecordConnectedNoRecording().blockingFirst().data.isEmpty() }
        assertEquals("audio", URL("${server.url()}/files/audio_DialLog_701_dx.mp3").readText())
    }
}
