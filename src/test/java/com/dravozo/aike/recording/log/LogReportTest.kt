package com.dravozo.aike.recording.log

import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.stub.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogReportTest {
    @Test
    fun recordingLogReachesTheLogCollector() {
        val server = BackendServer(File("stubs/backend"))
        server.start(0)
        NetWorkConfig.host = server.url()
        try {
            // AKApplication's start added the AlyReport printer
            LogUtil.d("录音上传完成 call-9")
            repeat(60) { if (server.appLogs().none { it.toString().contains("call-9") }) Thread.sleep(50) }
            val entry = server.appLogs().first { it.toString().contains("call-9") }.asJsonObject
            assertEquals("recording", entry.get("opic").asString)
            assertEquals("DEBUG", entry.get("eventType").asString)
            assertEquals("录音上传完成 call-9", entry.get("message").asString)
        } finally {
            server.stop()
            NetWorkConfig.host = null
        }
    }
}
