package com.dravozo.aike.network

import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.QiNiuErrorResponse
import com.dravozo.aike.entity.RequestUCLogin
import com.dravozo.aike.entity.RequestUCRandomValidate
import com.dravozo.aike.entity.RequestUpDataDialLog
import com.dravozo.aike.entity.RequestUpdateDTO
import com.dravozo.aike.entity.ResponseUCLogin
import com.dravozo.aike.recording.network.interfacerequest.request.RequestCreateDialog
import com.dravozo.stub.backend.BackendServer
import com.google.gson.Gson
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetWorkTest {

    private val server = BackendServer(File("stubs/backend"))

    /** Collects what a BaseSubscriber hands to the caller (the request runs on the test thread). */
    private class Got<T> : BaseSubscriber<T>() {
        var code = -100
        var data: T? = null
        var message: String? = null
        override fun onStart(d: Disposable) {}
        override fun onFinish() {}
        override fun onSuccess(code: Int, response: T?) {
            this.code = code; data = response
        }
        override fun onError(code: Int, message: String) {
            this.code = code; this.message = message
        }
    }

    private fun <T> Observable<BaseResult<T>>.got() = Got<T>().also { subscribe(it) }

    private fun login(phone: String, password: String): ResponseUCLogin {
        val body = NetWorkUtil.getInstance().initRetrofitUC().login(RequestUCLogin(phone, password)).blockingFirst()
        return Gson().fromJson(body.string(), ResponseUCLogin::class.java)
    }

    @Before
    fun setUp() {
        server.start(0)
        NetWorkConfig.host = server.url()
        AppConfig.userToken = ""
    }

    @After
    fun tearDown() {
        server.stop()
        NetWorkConfig.host = null
    }

    @Test
    fun loginGivesTokenThatLaterCallsCarryUntilLogout() {
        assertEquals(100101, login("13800000001", "wrong").code)
        AppConfig.userToken = login("13800000001", "sales-101").data!!.token!!

        assertEquals("xiaohao", NetWorkUtil.getInstance().initRetrofitCrm().xiaohaoConfig().got().data!!.app_type)

        NetWorkUtil.instance.initRetrofitCrm().logout().blockingFirst()
        // The ended token is refused with HTTP 401, which the subscriber reports as a connection error.
        val after = NetWorkUtil.getInstance().initRetrofitCrm().xiaohaoConfig().got()
        assertEquals(998, after.code)
    }

    @Test
    fun smsCodeIsCheckedBeforeResetToken() {
        val uc = NetWorkUtil.getInstance().initRetrofitUC()
        uc.getSMSRandomCode("13800000002", "c", "v", "s").blockingFirst()
        assertEquals(100110, uc.randomValidate(RequestUCRandomValidate("13800000002", "x")).blockingFirst().code)
        val ok = uc.randomValidate(RequestUCRandomValidate("13800000002", server.smsCode("13800000002"))).blockingFirst()
        assertEquals(0, ok.code)
        assertTrue(ok.data!!.token.isNotEmpty())
    }

    @Test
    fun dialLogIsCreatedThenUpdated() {
        AppConfig.userToken = login("13800000001", "sales-101").data!!.token!!
        val crm = NetWorkUtil.getInstance().initRetrofitCrm()
        val created = crm.createDialLogs(RequestCreateDialog(RequestCreateDialog.DialLog(
            "卡1", "call-1", "Customer", "401", "孙客户公司", "customer", "13900000401", "outgoing", "手机", "app"))).got()
        val id = created.data!!.dial_log.id
        assertEquals(101, created.data!!.dial_log.user_id)

        val updated = crm.upDataDialLogsSync(id, RequestUpDataDialLog(RequestUpDataDialLog.DialLog("35", "true", "call-1"), arrayOf("7")))
            .execute().body()!!
        assertEquals(0, updated.code)
        assertEquals("35", server.dialLog(id).get("talk_time").asString)
        assertEquals(100404, crm.upDataDialLogsSync(id + 100, RequestUpDataDialLog(
            RequestUpDataDialLog.DialLog("1", "true", "x"), arrayOf("0"))).execute().body()!!.code)
    }

    @Test
    fun crmLookUpsFindByPhoneAndReportCodes() {
        AppConfig.userToken = login("13800000001", "sales-101").data!!.token!!
        val crm = NetWorkUtil.getInstance().initRetrofitCrm()
        val info = crm.getFloatInfo("13900000601").got().data!!
        assertEquals("Contact", info.entity_class)
        assertEquals("孙客户公司", info.customer_name)
        assertEquals(401, crm.contactDesc("601").got().data!!.contact.customer.id)

        // A customer in the public pool: non-zero code with the server's message, then the common-pool chain.
        val pooled = crm.customersDesc("402").got()
        assertEquals(100112, pooled.code)
        assertEquals("客户在公海中", pooled.message)
        val setting = crm.commonCustomers("402").got().data!!.customer_common_setting_id!!
        assertEquals("1", crm.customerCommons(setting).got().data!!.follow_config.enable_revisit)
    }

    @Test
    fun xiaoHaoNumbersAndDxRecordings() {
        AppConfig.userToken = login("13800000001", "sales-101").data!!.token!!
        val numbers = NetWorkUtil.getInstance().initRetrofitXiaoHao().callNumbers(101, "xiaohao", 11).got().data!!
        assertEquals(listOf("17100000001", "17100000002"), numbers.map { it!!.primary_num })

        val dx = NetWorkUtil.getInstance().initRetrofitDX()
        val pending = dx.listCallRecordConnectedNoRecording().blockingFirst().data
        assertEquals(listOf("dx-call-701"), pending.map { it.callId })
        assertEquals(0, dx.uploadDXAudioFile("dx-call-701", RequestUpdateDTO("http://x/a.mp3")).blockingFirst().error_code)
        assertTrue(dx.listCallRecordConnectedNoRecording().blockingFirst().data.isEmpty())

        dx.incomingCallPopUpScreenState("disable").blockingFirst()
        assertEquals(false, dx.incomingCallPopUpScreen().blockingFirst().data)
    }

    @Test
    fun uploadTokenThenFormUploadWithTheServedSdk() {
        AppConfig.userToken = login("13800000001", "sales-101").data!!.token!!
        val token = NetWorkUtil.getInstance().initRetrofitCrm().getUploadQiNiuTokenData("audio2mp3").blockingFirst().data!!
        assertEquals(3600L, token.effective_time)
        // The SDK pointed at this machine by its configuration; a 3 s WAV (8000 bytes/s) of silence.
        val port = server.url().substringAfterLast(':')
        // Keep the SDK off its own hosts: no background DNS prefetch of them, no usage-log upload.
        UploadManager::class.java.getDeclaredField("atomicLocalPrefetch").apply { isAccessible = true }
            .let { (it.get(null) as java.util.concurrent.atomic.AtomicBoolean).set(true) }
        com.qiniu.android.collect.Config.isRecord = false
        com.qiniu.android.collect.Config.isUpload = false
        val manager = UploadManager(Configuration.Builder().zone(FixedZone(arrayOf("127.0.0.1:$port"))).useHttps(false).build())
        val wav = ByteArray(44 + 24000).also {
            "RIFF".toByteArray().copyInto(it); it[28] = 0x40; it[29] = 0x1f
        }
        val first = manager.syncPut(wav, "rec-1.wav", token.uptoken, null)
        assertTrue(first.toString(), first.isOK)
        assertEquals("3", first.response.getString("duration"))
        val again = manager.syncPut(wav, "rec-1.wav", token.uptoken, null)
        assertEquals(614, Gson().fromJson(again.error, QiNiuErrorResponse::class.java).errCode)
    }

    @Test
    fun noNetworkWinsOverTransportError() {
        server.stop()
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        assertEquals(998, NetWorkUtil.getInstance().initRetrofitXiaoHao().isMidPhone("1").got().code)
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(NetStateMonitor.NetState.NETWORK_NOT_FIND, NetStateMonitor.getInstance().currentNetState)
        assertEquals(995, NetWorkUtil.getInstance().initRetrofitXiaoHao().isMidPhone("1").got().code)
    }

    @Test
    fun hostSettingRewritesCodeHostsOnly() {
        assertEquals(server.url() + "/app/rn/rn-version.json?x=1", NetWorkConfig.url("https://rn-static.example/app/rn/rn-version.json?x=1"))
        assertTrue(NetWorkConfig.hybridUrl.endsWith("/index.html"))
        NetWorkConfig.host = ""
        assertEquals("https://h5.sample-app.example/index.html", NetWorkConfig.getHybridUrl())
        assertNotNull(NetWorkConfig.APP_UPDATE_URL[4])
    }
}
