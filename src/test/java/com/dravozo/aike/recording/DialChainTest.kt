package com.dravozo.aike.recording

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.RequestUCLogin
import com.dravozo.aike.lxytool.ActivityHolder
import com.dravozo.aike.lxytool.FastTrigger
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.entities.databean.DialMsgBean
import com.dravozo.aike.recording.entities.databean.ResponseUserInfo
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.stub.backend.BackendServer
import com.google.gson.JsonParser
import com.yanzhenjie.permission.bridge.BridgeService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DialChainTest {

    private val server = BackendServer(File("stubs/backend"))
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        server.start(0)
        NetWorkConfig.host = server.url()
        val body = NetWorkUtil.getInstance().initRetrofitUC().login(RequestUCLogin("13800000001", "sales-101")).blockingFirst().string()
        AppConfig.userToken = JsonParser.parseString(body).asJsonObject.getAsJsonObject("data").get("token").asString
        FastTrigger::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(FastTrigger, 0L)
        Robolectric.setupContentProvider(CallLogProvider::class.java, "call_log")
        RecordHelper.instance.header = null
        Robolectric.setupContentProvider(InitContentProvider::class.java)
        until { RecordHelper.instance.header != null }
        RecordHelper.instance.setIInterface(CrmBridge(ResponseUserInfo(id = 101, name = "王销售")))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityHolder.instance.addActivity(activity)
    }

    @After
    fun tearDown() {
        ActivityHolder.instance.removeActivity(activity)
        server.stop()
        NetWorkConfig.host = null
    }

    private fun until(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun dial(callId: String) = DialMsgBean(call_id = callId, push_type = 11, number = "139-0000-0301", name = "赵线索",
        name_type = "lead", caller_id = "301", caller_type = "Lead", phone_type = "手机", call_mode = "app")

    private fun placedCall(): Intent? {
        var placed: Intent? = null
        until(3000) { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CALL }?.also { placed = it } != null }
        return placed
    }

    @Test
    fun dialPlacesCallKeepsLocalRowAndCrmDialLog() {
        grant()
        val steps = mutableListOf<String>()
        RecordHelper.instance.handleDialMsg(dial("call-dial")) { step, code, _ -> steps.add("$step:$code") }

        assertEquals("tel:13900000301", placedCall()!!.data.toString())
        assertEquals(listOf("CreateModel:200"), steps)
        val row = SalesDynamicsManager.instance.getDataWithCallId("call-dial").single()
        assertEquals(1, row.status)
        assertEquals("13900000301", row.phoneNumber)
        val log = server.dialLog(row.itemId)
        assertEquals("13900000301", log.get("phone_number").asString)
        // the callee's name, not the logged-in user's
        assertEquals("赵线索", log.get("name").asString)
    }

    @Test
    fun sameRequestWithinThreeSecondsIsDropped() {
        grant()
        RecordHelper.instance.handleDialMsg(dial("call-first"))
        RecordHelper.instance.handleDialMsg(dial("call-again"))
        assertTrue(placedCall() != null)
        assertTrue(SalesDynamicsManager.instance.getDataWithCallId("call-again").isEmpty())
    }

    @Test
    fun busyLineOrMissingPermissionStopsBeforeDialLog() {
        grant()
        val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        RecordHelper.instance.handleDialMsg(dial("call-busy"))
        assertNull(placedCall())
        assertTrue(SalesDynamicsManager.instance.getDataWithCallId("call-busy").isEmpty())

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE)
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        // the permission prompt opens (AndPermission's bridge) and is left unanswered
        val bridge = Robolectric.buildService(BridgeService::class.java).create().get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app.packageName + ".andpermission.bridge")
            .setPackage(app.packageName), ComponentName(app, BridgeService::class.java), bridge)
        FastTrigger::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(FastTrigger, 0L)
        RecordHelper.instance.handleDialMsg(dial("call-denied"))
        assertNull(placedCall())
        assertTrue(SalesDynamicsManager.instance.getDataWithCallId("call-denied").isEmpty())
        assertNull(server.dialLog(1))
    }
}
