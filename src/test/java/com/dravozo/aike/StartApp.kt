package com.dravozo.aike

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.recording.RecordingRig
import com.dravozo.stub.backend.BackendServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command (README "Start the app"), not a test: it is left out of the test run and runs only with
 * `-Dtest=StartApp`. It starts the backend stand-in on this machine, points the app at it, then starts the app
 * as Android's launcher would: the manifest's application (Robolectric makes it before [start]) and the activity
 * of the MAIN/LAUNCHER intent. Each screen the app opens is started in turn; what it shows (the texts of its views
 * and of its dialogs, and toasts) is printed, and a screenshot goes to target/start-N-Screen.png.
 * First start: the consent dialog; "同意并继续" is tapped; with no login the one-click sign-in runs (this device's
 * number is `-Dphone`, default an account of the stand-in), then the home screen. Second start, with consent
 * and login stored: the home screen after the wait.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    companion object {
        private val backend = BackendServer(File("stubs/backend"))

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend.start(0)
            // The application reads the address when it starts, before start() runs.
            System.setProperty("aike.backend", backend.url())
            NetWorkConfig.host = backend.url()
            println("backend stand-in: ${backend.url()}")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private var shots = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(System.getProperty("phone", "13800000001"))
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        // the system binds the manifest's PhoneStatusService when a screen asks for it
        RecordingRig.phoneStatusService()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)

        println("\n#### first start")
        val splash = open(launcher)
        val consent = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
        if (consent != null) {
            println("\n>>> tap 同意并继续")
            consent.findViewById<View>(R.id.btn_confirm).performClick()
        }
        follow(splash)

        println("\n#### second start (consent and login stored)")
        follow(open(launcher))
    }

    /** Starts the activity the intent resolves to, as the system would, and shows its screen. */
    private fun open(intent: Intent): Activity {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?: throw IllegalStateException("no activity for $intent")
        println("\n==== ${info.name}  ($intent)")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle(500)
        show(activity)
        return activity
    }

    /** Waits (up to 15 s) for the screens the app opens next, opening each in turn. */
    private fun follow(from: Activity) {
        var current = from
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            idle(100)
            val next = app.nextStartedActivity ?: continue
            current = open(next)
        }
        if (current === from) println("(no other screen opened)")
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun show(activity: Activity) {
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing && it.ownerActivity.let { o -> o == null || o === activity } }
        println("screen:")
        texts(activity.window.decorView, "  ")
        dialogs.forEach {
            println("dialog:")
            texts(it.window!!.decorView, "  ")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        ShadowToast.reset()
        screenshot(activity, dialogs)
    }

    private fun texts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.text.toString().replace("\n", "\n$indent")}")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), indent)
    }

    private fun screenshot(activity: Activity, dialogs: List<Dialog>) {
        val root = activity.window.decorView
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (dialog in dialogs) {
            val view = dialog.window!!.decorView
            if (view.width == 0 || view.height == 0) continue
            canvas.drawColor(Color.argb(100, 0, 0, 0))
            canvas.save()
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        val file = File("target/start-${++shots}-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
