package com.dravozo.aike.recording

import android.app.Activity
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.AudioProcessQueue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UploadQueueTest {

    @get:Rule
    val folder = TemporaryFolder()
    private val events = CopyOnWriteArrayList<TellCallUpdateEvent>()
    private val bridge = CrmBridge(null)

    @Subscribe
    fun onEvent(e: TellCallUpdateEvent) {
        events.add(e)
    }

    @Before
    fun setUp() {
        RecordHelper.instance.matchFileMethodList.clear()
        RecordHelper.instance.uploadMethodList.clear()
        Robolectric.setupContentProvider(InitContentProvider::class.java)
        until { RecordHelper.instance.uploadMethodList.size == 1 }
        RecordHelper.instance.setIInterface(bridge)
        SalesDynamicsManager.instance.dataList.forEach { SalesDynamicsManager.instance.deleteDateByDate(it) }
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun hangUpResolvesTheCallFromTheCallLogAndUploadsItsRecording() {
        Robolectric.setupContentProvider(CallLogProvider::class.java, "call_log")
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALL_LOG)
        val dir = folder.newFolder("rec")
        AppConfig.setFindRecordPathManual(dir.absolutePath)
        val start = System.currentTimeMillis() - 50_000
        val model = SalesDynamicsModel().apply {
            callId = "call-hang"; itemId = 2L; phoneNumber = "13900000302"; dialType = "outgoing"; status = 1; createTime = start
        }
        model.id = SalesDynamicsManager.instance.insertData(model)
        CallLogProvider.call("13900000302", android.provider.CallLog.Calls.OUTGOING_TYPE, start + 3000, 40)
        val recording = folder.newFile("rec/a.amr").apply { writeText("audio") }
        bridge.uploads = ArrayDeque(listOf(true))
        AudioProcessQueue.instance.initAudioChain(Robolectric.buildActivity(Activity::class.java).get())
        RecordHelper.instance.modeCallId = "call-hang"

        val service = Robolectric.buildService(com.dravozo.aike.service.PhoneStatusService::class.java).create().get()
        service.onCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK, null)
        service.onCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE, null)
        assertEquals(model.id, com.dravozo.aike.recording.utils.ShouldFollowUp.getSalesDynamicsId())
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        until { recording.absolutePath in bridge.uploaded }
        assertTrue(recording.absolutePath in bridge.uploaded)
        val row = SalesDynamicsManager.instance.getDateById(model.id)!!
        assertEquals(3, row.status)
        assertEquals(40, row.duration)
    }

    @Test
    fun recordingInFolderIsMatchedAndAFailedUploadIsRetried() {
        val callStart = System.currentTimeMillis() - 60_000
        val callEnd = callStart + 40_000
        val dir = folder.newFolder("call_rec")
        folder.newFile("call_rec/older.mp3").apply { writeText("x"); setLastModified(callStart - 120_000) }
        val recording = folder.newFile("call_rec/13900000301.mp3").apply { writeText("audio"); setLastModified(callEnd + 1000) }
        AppConfig.setFindRecordPathManual(dir.absolutePath)
        val id = SalesDynamicsManager.instance.insertData(SalesDynamicsModel().apply {
            callId = "call-up"; itemId = 1L; phoneNumber = "13900000301"; dialType = "outgoing"
            status = 3; createTime = callStart; endTime = callEnd; duration = 38
        })
        bridge.uploads = ArrayDeque(listOf(false, true))

        AudioProcessQueue.instance.initAudioChain(Robolectric.buildActivity(Activity::class.java).get())
        until { events.any { it.callId == "call-up" } }
        assertEquals(recording.absolutePath, bridge.uploaded.first())
        assertEquals("录音上传失败", events.single().msg)
        assertFalse(events.single().update)
        // the failed row stays, with its file, for the retry
        assertEquals(recording.absolutePath, SalesDynamicsManager.instance.getDateById(id)!!.recordFilePath)

        AudioProcessQueue.instance.retryFailModel("")
        until { bridge.uploaded.size >= 2 }
        assertEquals(listOf(recording.absolutePath), bridge.uploaded.distinct())
    }
}
