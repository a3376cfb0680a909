/*
 * Opens whole MainActivity screens through H5Page and checks behaviour that spans the app. This
 * covers the bridge round trip, which URL is loaded, the URL whitelist, an outgoing call traced to
 * its backend upload, and the one-time update offer. Every page is opened through open, which
 * records it so tearDown can close all of them, even several per test. A before block runs once
 * the backend is reachable and before the screen opens. That lets a test start recording or reset
 * the update flag first.
 */
package com.dravozo.aike.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.CallLog
import android.telephony.TelephonyManager
import android.widget.TextView
import com.dravozo.aike.R
import com.dravozo.aike.activity.H5Page.Companion.result
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.recording.CallLogProvider
import com.dravozo.aike.recording.RecordingRig
import com.dravozo.aike.recording.RecordingRig.until
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.service.PhoneStatusService
import com.dravozo.aike.update.UpdateManager
import com.dravozo.aike.update.dialog.UpdateTipDialog
import com.dravozo.aike.whitelist.WhitelistHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Each page holds its own running backend, so every one opened in a test must be closed in
     * tearDown.
     */
    private val pages = mutableListOf<H5Page>()

    private fun open(url: String? = null, before: () -> Unit = {}) = H5Page(url, before).also { pages.add(it) }

    /** The hybrid entry as the app's start preloads it (before a test points the app at the backend stand-in). */
    private val entry = NetWorkConfig.url("https://h5.sample-app.example/index.html")

    /**
     * Nulling the cached whitelist by reflection makes the next test start with no whitelist
     * loaded.
     */
    @After
    fun tearDown() {
        // the whitelist singleton outlives this test class
        WhitelistHelper::class.java.getDeclaredField("cacheList").apply { isAccessible = true }.set(WhitelistHelper.instance, null)
        pages.forEach { it.close() }
        RecordingRig.reset()
    }

    @Test
    fun pageCallReachesItsHandlerAndTheAnswerComesBack() {
        val page = open()
        // setTitle answers success, and the title bar's center text takes the given title.
        assertEquals("success:设置标题成功", result(page.call("setTitle", """{"title":"客户详情"}""")))
        assertEquals("客户详情", page.activity.titleView!!.getCenterText())
    }

    @Test
    fun opensTheHybridEntryElseItsUrlExtra() {
        // Without a url extra the WebView loads entry; with one, that URL is loaded instead.
        assertEquals(entry, shadowOf(open().activity.webView).lastLoadedUrl)
        val url = "https://h5.sample-app.example/index.html#/customer/7"
        assertEquals(url, shadowOf(open(url).activity.webView).lastLoadedUrl)
    }

    @Test
    fun urlOffTheWhitelistIsNotLoaded() {
        // A page is opened first, so the host points at the logged-in backend when the whitelist
        // is fetched.
        open()
        WhitelistHelper.instance.initWhitelist()
        // The whitelist arrives asynchronously. Looping the main looper with pauses, then waiting
        // further, lets it land before the next page opens.
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        Thread.sleep(500)
        // A URL off the whitelist is never loaded, so lastLoadedUrl stays null.
        val web = open("https://evil.example/index.html").activity.webView
        assertNull(shadowOf(web).lastLoadedUrl)
        // nor a link the page follows
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://evil.example/next.html"))
    }

    @Test
    fun callFromThePageIsUploadedToItsDialLogAndOpensTheFollowUp() {
        // RecordingRig.start runs inside before, so it is in place before MainActivity opens.
        val page = open { RecordingRig.start() }
        page.grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dir = File(page.app.filesDir, "rec").apply { mkdirs() }
        // Recordings are looked for in dir, where a.amr is written during the call.
        AppConfig.setFindRecordPathManual(dir.absolutePath)
        AppConfig.setCallCenter(true)
        // the home fetches the follow-up switch 10 s after it opens
        until(12_000) { AppConfig.callHangUpWriteFollowUpState }
        // caller_id 401 becomes the id in the follow-up URL checked below.
        page.post("tellCall", """{"call_id":"call-h5","name":"孙客户","name_type":"customer","caller_id":"401","caller_type":"Customer",
            "companyName":"","number":"13900000401","middle_call_number":"","carousel_card_no":""}""")
        // Once the app starts ACTION_CALL, single() requires exactly one stored row for call-h5.
        until { shadowOf(page.app).nextStartedActivity?.action == Intent.ACTION_CALL }
        val row = SalesDynamicsManager.instance.getDataWithCallId("call-h5").single()

        val tm = shadowOf(page.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // The call is played out: off hook with the number, a call-log entry with 40 that comes
        // back as talk_time, a recording file, then idle to end it.
        tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13900000401")
        CallLogProvider.call("13900000401", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 40)
        File(dir, "a.amr").writeText("audio")
        tm.setCallState(TelephonyManager.CALL_STATE_IDLE, "")
        var followUp: Intent? = null
        // Other started activities are skipped; only one carrying a url extra counts as the
        // follow-up screen.
        until { shadowOf(page.app).nextStartedActivity?.takeIf { it.hasExtra("url") }?.also { followUp = it } != null }
        assertTrue(followUp!!.getStringExtra("url")!!.contains("/#/write-follow?id=401&"))
        // The upload waits PhoneStatusService.UPLOAD_DELAY, so advancing the main looper by that
        // much lets it run.
        ShadowLooper.idleMainLooper(PhoneStatusService.UPLOAD_DELAY, TimeUnit.MILLISECONDS)
        // The row's itemId names the dial log and the stored file, audio_DialLog_<itemId>_a.amr,
        // which must hold the written text.
        until { page.server.dialLog(row.itemId).getAsJsonArray("audio_ids")?.size() == 1 }
        assertEquals("40", page.server.dialLog(row.itemId).get("talk_time").asString)
        assertEquals("audio", URL("${page.server.url()}/files/audio_DialLog_${row.itemId}_a.amr").readText())
    }

    @Test
    fun newerVersionIsOfferedOnceOnTheHome() {
        // Looks up the fragment tagged update; the nullable cast yields null when none is shown.
        val update = { page: H5Page -> page.activity.supportFragmentManager.findFragmentByTag("update") as UpdateTipDialog? }
        // as at a start of the process
        val first = open { ReflectionHelpers.setStaticField(UpdateManager::class.java, "haveTip", false) }
        until { update(first) != null }
        // The dialog shows the version the backend offers.
        assertEquals("v6.1.6.3", update(first)!!.dialog!!.findViewById<TextView>(R.id.tv_version).text)
        // Opened after the first page made its offer, this page must show none.
        val second = open()
        until(1000) { false }
        assertNull(update(second))
    }
}
