/*
 * Checks that a line logged through LogUtil, with an AlyReport printer added, reaches
 * BackendServer's log collector as one entry with its topic, event type and message. It runs under
 * a plain Application, so the manifest's application class is not started. The server starts on
 * port 0, taking a free port, and NetWorkConfig.host is pointed at it.
 */
package com.dravozo.aike.recording.log

import android.app.Application
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.utils.aliyunLogUtils.AlyReport
import com.dravozo.stub.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogReportTest {
    @Test
    fun recordingLogReachesTheLogCollector() {
        val server = BackendServer(File("stubs/backend"))
        server.start(0)
        NetWorkConfig.host = server.url()
        val printer = AlyReport(true)
        try {
            LogUtil.addPrint(printer)
            LogUtil.d("录音上传完成 call-9")
            // Polls for up to 60 × 50 ms = 3 s for the entry; single() below fails if none came or
            // more than one did.
            repeat(60) { if (server.appLogs().none { it.toString().contains("call-9") }) Thread.sleep(50) }
            val entry = server.appLogs().single { it.toString().contains("call-9") }.asJsonObject
            assertEquals("recording", entry.get("opic").asString)
            assertEquals("DEBUG", entry.get("eventType").asString)
            assertEquals("录音上传完成 call-9", entry.get("message").asString)
        } finally {
            // LogUtil is process-wide (and outlives this class in Robolectric's sandbox): take the printer out again.
            (LogUtil::class.java.getDeclaredField("printList").apply { isAccessible = true }.get(LogUtil) as MutableList<*>).remove(printer)
            server.stop()
            NetWorkConfig.host = null
        }
    }
}
