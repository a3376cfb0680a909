package com.dravozo.aike.utils

import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.QiNiuErrorResponse
import com.dravozo.aike.entity.RequestUCLogin
import com.dravozo.aike.entity.ResponseUCLogin
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.utils.crash.CrashHandler
import com.dravozo.stub.backend.BackendServer
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UtilsHelpersTest {

    /** A recording re-sent for the same dial log gets the same key, so the store answers 614 (already there). */
    @Test
    fun reUploadOfTheSameRecordingIsRefusedAsExisting() {
        val server = BackendServer(File("stubs/backend"))
        server.start(0)
        NetWorkConfig.host = server.url()
        try {
            val login = NetWorkUtil.getInstance().initRetrofitUC().login(RequestUCLogin("13800000001", "sales-101")).blockingFirst()
            AppConfig.userToken = Gson().fromJson(login.string(), ResponseUCLogin::class.java).data!!.token!!
            val token = NetWorkUtil.getInstance().initRetrofitCrm().getUploadQiNiuTokenData("audio2mp3").blockingFirst().data!!.uptoken
            val wav = File(RuntimeEnvironment.getApplication().cacheDir, "rec 1.wav")
            wav.writeBytes(ByteArray(44 + 8000).also { "RIFF".toByteArray().copyInto(it); it[28] = 0x40; it[29] = 0x1f })
            val first = UploadUtils.getInstance().uploadFile2QiNiuSync(wav, token, "audio", "DialLog", 7)!!
            assertTrue(first.toString(), first.isOK)
            val again = UploadUtils.getInstance().uploadFile2QiNiuSync(wav, token, "audio", "DialLog", 7)!!
            assertEquals(614, Gson().fromJson(again.error, QiNiuErrorResponse::class.java).errCode)
        } finally {
            server.stop()
            NetWorkConfig.host = null
            AppConfig.userToken = ""
        }
    }

    /** init runs twice (around Bugly's set-up); a crash still reaches the system handler once, without looping. */
    @Test
    fun crashAfterSecondInitReachesSystemHandlerOnce() {
        val saved = Thread.getDefaultUncaughtExceptionHandler()
        var systemCalls = 0
        try {
            Thread.setDefaultUncaughtExceptionHandler { _, _ -> systemCalls++ }
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication())
            val before = Thread.getDefaultUncaughtExceptionHandler()
            var wrapperCalls = 0
            Thread.setDefaultUncaughtExceptionHandler { t, e -> wrapperCalls++; before.uncaughtException(t, e) }
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication())
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), RuntimeException("boom"))
            assertEquals(1, wrapperCalls)
            assertEquals(1, systemCalls)
            assertTrue(CrashHandler.getInstance().collectDeviceInfo(RuntimeException("boom")).contains("RuntimeException: boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved)
        }
    }
}
