/*
 * Calls RNRecording through the app's own React host against call rows stored with
 * SalesDynamicsManager, while a Collector on the default EventBus records TellCallUpdateEvents.
 * storedCall inserts a row and returns it with its new id. The tests then list and re-queue
 * recordings, attach a recording by hand, ask for all-files access, and run two calls end to end
 * until the backend holds each recording under its own dial log. RecordingRig.reset clears the
 * process-wide queue and rows after each test.
 */
package com.dravozo.aike.rn

import android.Manifest
import android.app.Activity
import android.provider.CallLog
import android.provider.Settings
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.recording.CallLogProvider
import com.dravozo.aike.recording.RecordingRig
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue
import com.dravozo.aike.utils.DateUtils
import com.facebook.react.bridge.JavaScriptSide
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL

/** Recording re-upload and manual upload as JS calls them through RNRecording of the app's own host. */
@RunWith(RobolectricTestRunner::class)
class RNRecordingTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() = AppStart.before()
        @AfterClass @JvmStatic fun stopBackend() = AppStart.after()
    }

    class Collector {
        val updates = mutableListOf<TellCallUpdateEvent>()
        @Subscribe fun on(e: TellCallUpdateEvent) { updates.add(e) }
    }

    private val collector = Collector()
    private lateinit var js: JavaScriptSide

    @Before
    fun setUp() {
        EventBus.getDefault().register(collector)
        // what the app's InitContentProvider sets up when the process starts
        InitContentProvider.application = RuntimeEnvironment.getApplication()
        AppStart.awaitBundleUpdate()
        js = AppStart.reactContext().jsSide
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(collector)
        AppStart.dropHost()
        RecordingRig.reset() // the upload queue and rows are process-wide
    }

    /**
     * Only callId, itemId, start and end times and a duration of 30 are set; insertData's return
     * value becomes the model's id.
     */
    private fun storedCall(callId: String, itemId: Long, start: Long, end: Long): SalesDynamicsModel {
        val m = SalesDynamicsModel().apply {
            this.callId = callId; this.itemId = itemId; createTime = start; endTime = end; duration = 30
        }
        m.id = SalesDynamicsManager.getInstance().insertData(m)
        return m
    }

    @Test
    fun storedRecordingIsListedAndQueuedAgainWithAnUploadingUpdate() {
        storedCall("call-7", 7L, 1_000L, 31_000L)
        // getRecording resolves with a JSON array string; any() lets other rows be listed too.
        val list = JSONArray(js.call("RNRecording", "getRecording").value as String)
        assertTrue((0 until list.length()).any { list.getJSONObject(it).getString("callId") == "call-7" })

        // uploadRecording takes the itemId as a string, so "7" finds call-7's row; re-queuing
        // posts one update with the row's duration of 30.
        assertTrue(js.call("RNRecording", "uploadRecording", "7").isResolved)
        val update = collector.updates.single()
        assertEquals("call-7", update.callId)
        assertEquals("录音上传中", update.msg)
        assertEquals(30, update.duration)

        assertTrue(js.call("RNRecording", "uploadRecording", "8").isRejected) // no stored call
    }

    @Test
    fun manualUploadTakesOnlyAFileWrittenDuringTheCall() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "rec.m4a").apply { writeText("audio") }
        // addMediaInfo gives the file a 30 000 ms duration, which recordMatchInfo reports back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(30_000, 0))
        assertEquals(30_000, js.call("RNRecording", "recordMatchInfo", file.path).value)
        // setRecordPathManual resolves with the path it stores, and a successful manual upload
        // resolves with that same path.
        assertEquals("/sdcard/Recordings", js.call("RNRecording", "setRecordPathManual", "/sdcard/Recordings").value)

        // An unknown call id rejects with code 404.
        assertEquals("404", js.call("RNRecording", "recordManualUpload", mapOf("filePath" to file.path, "callId" to "none")).code)

        val end = file.lastModified() - 10_000 // the file was written more than 5 s after the call ended
        storedCall("call-late", 9L, end - 60_000, end)
        // The call ends 10 000 ms before the file's timestamp, outside the allowed gap, so the
        // upload is refused with 406.
        assertEquals("406", js.call("RNRecording", "recordManualUpload", mapOf("filePath" to file.path, "callId" to "call-late")).code)

        // Here the call ends at the file's own timestamp, a gap of 0, so the file is attached to
        // the row and one update is posted.
        storedCall("call-ok", 10L, file.lastModified() - 60_000, file.lastModified())
        val p = js.call("RNRecording", "recordManualUpload", mapOf("filePath" to file.path, "callId" to "call-ok"))
        assertEquals("/sdcard/Recordings", p.value)
        assertEquals(file.path, SalesDynamicsManager.getInstance().getDataWithCallId("call-ok").single().recordFilePath)
        // single() also shows that the two refused attempts posted no update.
        assertEquals("call-ok", collector.updates.single().callId)
    }

    @Test
    fun allFilesAccessIsAskedOnItsSettingsPage() {
        assertTrue(js.call("RNRecording", "reqExternalStorageManager").isResolved)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, intent.action)
        // The settings page is addressed to this app's package as a package: Uri.
        assertEquals("package:com.dravozo.aike", intent.dataString)
    }

    @Test
    fun dialLogItemsUploadEachRecordingToTheirOwnDialLog() {
        RecordingRig.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
        val dir = File(app.filesDir, "rec").apply { mkdirs() }
        AppConfig.setFindRecordPathManual(dir.path)
        // initAudioChain is given an Activity that is only built, not set up.
        AudioProcessQueue.instance.initAudioChain(Robolectric.buildActivity(Activity::class.java).get())
        // two calls, both on the phone (their CRM dial logs, call-log rows, recordings), then both re-uploaded
        val ids = listOf("13900000301", "13900000302").mapIndexed { i, number ->
            val start = System.currentTimeMillis() - (2 - i) * 100_000L
            CallLogProvider.call(number, CallLog.Calls.OUTGOING_TYPE, start + 3000, 40)
            File(dir, "$i.amr").apply { writeText("audio $i"); setLastModified(start + 45_000) }
            val id = RecordingRig.crmDialLog("redo-$i", number)
            """{"id":$id,"callId":"redo-$i","phoneNumber":"$number","callType":2,"createdAt":"${DateUtils.getInstance().millis2String(start)}"}""" to id
        }
        ids.forEach { assertTrue(js.call("RNRecording", "uploadRecordingByDialLog", it.first).isResolved) }
        ids.forEachIndexed { i, (_, id) ->
            RecordingRig.until { AppStart.server.dialLog(id).getAsJsonArray("audio_ids")?.size() == 1 }
            assertEquals("audio $i", URL("${AppStart.server.url()}/files/audio_DialLog_${id}_$i.amr").readText())
        }
    }
}
