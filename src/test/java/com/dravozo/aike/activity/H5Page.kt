package com.dravozo.aike.activity

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dravozo.aike.R
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.RequestUCLogin
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.RecordingRig
import com.dravozo.aike.update.UpdateManager
import com.dravozo.aike.widget.CustomWebView
import com.dravozo.stub.backend.BackendServer
import com.google.gson.JsonParser
import com.yanzhenjie.permission.bridge.BridgeActivity
import com.yanzhenjie.permission.bridge.BridgeService
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The H5 page's side of the bridge for tests: opens MainActivity (real AKApplication) and posts calls to the
 * WebView's JS interface as the page's JS does, reading the app's answers from the script the app runs.
 * [before] runs once the backend stand-in is up, before the screen opens.
 */
class H5Page(url: String? = null, before: () -> Unit = {}) {
    val app get() = RuntimeEnvironment.getApplication()

    init {
        forgetFileProviderRoots()
        // the update check is UpdateManagerTest's and newerVersionIsOfferedOnceOnTheHome's: once a process, as if done
        ReflectionHelpers.setStaticField(UpdateManager::class.java, "haveTip", true)
    }

    /** The backend stand-in the app talks to (uploads, server switches, log posts), logged in; [close] stops it. */
    val server = BackendServer(File("stubs/backend")).also { server ->
        server.start(0)
        NetWorkConfig.host = server.url()
        val body = NetWorkUtil.getInstance().initRetrofitUC().login(RequestUCLogin("13800000001", "sales-101")).blockingFirst().string()
        AppConfig.userToken = JsonParser.parseString(body).asJsonObject.getAsJsonObject("data").get("token").asString
        // the user's incoming-call pop-up is off: else each home asks for the overlay permission 10 s after it opens
        NetWorkUtil.getInstance().initRetrofitDX().incomingCallPopUpScreenState("disable").blockingFirst()
        before()
    }
    val phoneStatus = RecordingRig.phoneStatusService()
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).apply { url?.let { putExtra("url", it) } }).setup().get()
    private val web get() = shadowOf(activity.webView)
    private var id = 0

    /** Posts {handlerName, data, callbackId} as `window.WVJBInterface.postMessage` does; returns the callback id. */
    fun post(handler: String, data: String? = null): String {
        val callbackId = "cb_${++id}"
        val message = JSONObject().put("handlerName", handler).put("callbackId", callbackId)
        data?.let { message.put("data", JSONObject(it)) }
        (web.getJavascriptInterface("WVJBInterface") as CustomWebView).postMessage(message.toString())
        idle()
        return callbackId
    }

    /** The app's answer (responseData) to [callbackId], waiting up to [ms]; null when none came. */
    fun answer(callbackId: String, ms: Long = 5000): String? {
        val end = System.currentTimeMillis() + ms
        while (true) {
            web.lastEvaluatedJavascript?.let {
                val msg = JSONObject(it.substringAfter('(').substringBeforeLast(')'))
                if (msg.optString("responseId") == callbackId) return msg.optString("responseData")
            }
            if (System.currentTimeMillis() > end) return null
            idle()
            Thread.sleep(20)
        }
    }

    fun call(handler: String, data: String? = null, ms: Long = 5000) = answer(post(handler, data), ms)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the item [name] of the action sheet on screen. */
    fun tapSheet(name: String) {
        val items = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.lLayout_content)
        (0 until items.childCount).map { items.getChildAt(it) as TextView }.first { it.text == name }.performClick()
        idle()
    }

    val latestDialog: Dialog get() = ShadowDialog.getLatestDialog()

    fun close() {
        forgetFileProviderRoots()
        phoneStatus.destroy()
        server.stop()
        NetWorkConfig.host = null
        AppConfig.userToken = ""
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** Next activity the app started (skipping AndPermission's prompt), waiting up to 10 s. */
    fun started(): Intent? {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(app).nextStartedActivity?.let { if (it.component?.className != BridgeActivity::class.java.name) return it }
            shadowOf(activity).nextStartedActivity?.let { return it }
            idle()
            Thread.sleep(20)
        }
        return null
    }

    /**
     * The user refuses the runtime permission prompt that [ask] opens (AndPermission's bridge service and
     * activity); [ask] returns the callback id, the page's answer is returned.
     */
    fun refused(ask: () -> String): String? {
        val bridge = Robolectric.buildService(BridgeService::class.java).create().get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app.packageName + ".andpermission.bridge")
            .setPackage(app.packageName), ComponentName(app, BridgeService::class.java), bridge)
        val callbackId = ask()
        val end = System.currentTimeMillis() + 3000
        var intent: Intent? = null
        while (intent == null && System.currentTimeMillis() < end) {
            intent = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == BridgeActivity::class.java.name }
            idle()
            Thread.sleep(20)
        }
        val prompt: Activity = Robolectric.buildActivity(BridgeActivity::class.java, intent).setup().get()
        val asked = shadowOf(prompt).lastRequestedPermission
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        return answer(callbackId)
    }

    companion object {
        /** FileProvider keeps its roots (with one test's data folder) in a static cache that outlives the test. */
        private fun forgetFileProviderRoots() =
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

        /** A WebBackSuccess / WebBackError answer as "success:message" or "error:message". */
        fun result(answer: String?): String = JSONObject(answer!!).let { o ->
            val kind = o.keys().next()
            "$kind:${o.getJSONObject(kind).getString("message")}"
        }
    }
}
