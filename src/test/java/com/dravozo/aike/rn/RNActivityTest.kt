package com.dravozo.aike.rn

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dravozo.aike.R
import com.dravozo.aike.keepalive.foregroundservice.KeepAliveService
import com.dravozo.aike.recording.RecordingRig
import com.facebook.react.ReactRootView
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** RNActivity opened from its link, in the real app: bundle check against the stand-in, then the module run with the launch options. */
@RunWith(RobolectricTestRunner::class)
class RNActivityTest {
    companion object {
        /**
         * Runs once for the class; the tests later read AppStart.server.url(), so the backend must
         * be up before the first one.
         */
        @BeforeClass @JvmStatic fun startBackend() = AppStart.before()
        @AfterClass @JvmStatic fun stopBackend() = AppStart.after()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The file the start-up update reported; the first test expects both rnFilePath and the
     * instance manager's jsBundleFile to equal its path.
     */
    private lateinit var bundle: File
    /**
     * Assigned only by open(). tearDown reads it, so every test here must call open first.
     */
    private lateinit var controller: ActivityController<RNActivity>

    @Before
    fun setUp() {
        bundle = AppStart.awaitBundleUpdate()
        RecordingRig.phoneStatusService()
    }

    @After
    fun tearDown() {
        // Read before the destroy below, while the content view still holds the root view whose
        // manager dropHost releases.
        val manager = rootView()?.reactInstanceManager
        controller.pause().stop().destroy()
        AppStart.dropHost(manager)
        // The stack and top pointer are static and outlive the activity instances, so they are
        // reset to keep one test's screens out of the next.
        RNActivity.rnActivitys.clear()
        RNActivity.rnActivity = null
        AppStart.forgetSipManager()
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so onCreate parses the
     * ACTION_VIEW link as a real deep link would.
     */
    private fun open(link: String): RNActivity {
        controller = Robolectric.buildActivity(RNActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        return controller.get()
    }

    /**
     * Takes the content frame's first child as the layout and returns the first ReactRootView
     * among its direct children. It returns null while only the loading or fail views are there;
     * the cast throws if that child is not a ViewGroup.
     */
    private fun rootView(screen: ActivityController<RNActivity> = controller): ReactRootView? {
        val layout = screen.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        return (0 until layout.childCount).map(layout::getChildAt).filterIsInstance<ReactRootView>().firstOrNull()
    }

    /** Waits for the bundle check's answer to put a ReactRootView other than [old] on the screen. */
    private fun awaitRootView(old: ReactRootView? = null, screen: ActivityController<RNActivity> = controller): ReactRootView {
        // Polls for at most 10 s. Each 50 ms pass sleeps so background work can progress, then
        // idles the paused main looper so posted UI work, such as attaching the root view, runs.
        val deadline = System.currentTimeMillis() + 10_000
        while ((rootView(screen) == null || rootView(screen) === old) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // At the deadline the !! throws if no root view appeared; if only [old] is still there it
        // is returned, and the caller's assertNotSame fails.
        return rootView(screen)!!
    }

    @Test
    fun openedFromItsLinkRunsTheModuleWithTheLaunchOptions() {
        val config = AppStart.server.url() + "/app/rn/rn-version.json"
        // Uri splits the query on &, so initPath is /customer/list?tab=1 and packageUrl is its own
        // parameter. The expected initPath below has moduleName and packageUrl appended after &,
        // and hostName is initPath cut at its ?.
        val activity = open("aike://rn?moduleName=lxyMain&initPath=/customer/list?tab=1&packageUrl=$config")
        // Right after setup the loading view still shows, because the root view arrives only once
        // the bundle check answers.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reactViewLoading).visibility)
        // the screen starts the keep-alive foreground service, with its ongoing notification until it ends
        val started = shadowOf(app).nextStartedService
        assertEquals(KeepAliveService::class.java.name, started.component!!.className)
        // Robolectric only records startService, so the recorded intent is replayed into a real
        // KeepAliveService through create and onStartCommand.
        val keepAlive = Robolectric.buildService(KeepAliveService::class.java, started).create().startCommand(0, 1)
        val service = shadowOf(keepAlive.get())
        // The key android.text is Notification.EXTRA_TEXT, the notification's body.
        assertEquals("若该通知消失请及时重启APP", service.lastForegroundNotification.extras.getCharSequence("android.text").toString())
        keepAlive.destroy()
        assertTrue(service.isForegroundStopped)

        val root = awaitRootView()
        assertEquals("lxyMain", root.jsModuleName)
        val props = root.appProperties!!
        assertEquals("/customer/list?tab=1&moduleName=lxyMain&packageUrl=$config", props.getString("initPath"))
        assertEquals("/customer/list", props.getString("hostName"))
        // 1.0.1 is the version the backend's rn-version.json serves, which the start-up update
        // left on disk.
        assertEquals("1.0.1", props.getString("rnVersion"))
        assertEquals(bundle.path, props.getString("rnFilePath"))
        assertEquals(bundle.path, root.reactInstanceManager.jsBundleFile)
        // Finding RNNative in the running context shows the app's own package is registered in
        // this host.
        assertNotNull(root.reactInstanceManager.currentReactContext!!.getNativeModule("RNNative"))
    }

    @Test
    fun aClosedScreenLeavesTheOneBelowOnTop() {
        val below = open("aike://rn?moduleName=lxyMain&initPath=/home")
        awaitRootView()
        // This screen gets its own controller and is destroyed within the test; tearDown only
        // destroys the one from open().
        val top = Robolectric.buildActivity(RNActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("aike://rn?moduleName=lxyMain&initPath=/customer"))).setup()
        awaitRootView(screen = top)
        assertSame(top.get(), RNActivity.rnActivity)
        top.pause().stop().destroy()
        assertEquals(listOf(below), RNActivity.rnActivitys)
        assertSame(below, RNActivity.rnActivity)
    }

    @Test
    fun jsShowsTheFailViewAndATapLoadsTheBundleAgain() {
        val activity = open("aike://rn?moduleName=lxyMain&initPath=/home")
        val first = awaitRootView()
        // jsSide calls native modules by name as the JS side would.
        val js = first.reactInstanceManager.currentReactContext!!.jsSide
        js.call("RNNative", "hideLoading")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reactViewLoading).visibility)
        js.call("RNNative", "showFail")
        val fail = activity.findViewById<View>(R.id.reactViewFail)
        assertEquals(View.VISIBLE, fail.visibility)

        // The tap starts a new bundle load; awaitRootView(first) waits until a different root view
        // replaces the first one.
        fail.performClick()
        val again = awaitRootView(first)
        assertNotSame(first, again)
        assertEquals("lxyMain", again.jsModuleName)
        // The link has no packageUrl, so only moduleName is appended to the reload's initPath.
        assertEquals("/home?moduleName=lxyMain", again.appProperties!!.getString("initPath"))
    }
}
