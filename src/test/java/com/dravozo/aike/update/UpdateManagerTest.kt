/*
 * Robolectric tests of the update check and of the apk download against a BackendServer on this
 * machine. serve() copies data.json and the update folder into a temporary directory, rewrites the
 * force value in android.json and points NetWorkConfig.host at the server. check() then runs
 * UpdateManager.update() and polls for the UpdateTipDialog tagged "update"; the download tests
 * poll for the install intent or for listener calls instead. Every poll sleeps in 50 ms steps and
 * idles the main looper at each step, so whatever the background work posts to the main thread
 * gets run. tearDown reads the lateinit server, so each test must call serve() first.
 */
package com.dravozo.aike.update

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.dravozo.aike.R
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.lxytool.ActivityHolder
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.update.dialog.UpdateTipDialog
import com.dravozo.aike.update.download.DownloadTask
import com.dravozo.aike.utils.DownloadUtils
import com.dravozo.aike.utils.SPUtils
import com.dravozo.stub.backend.BackendServer
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateManagerTest {
    private lateinit var server: BackendServer
    private lateinit var screen: ActivityController<AppCompatActivity>
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        activity = screen.get()
        // The activity is added to ActivityHolder here and removed in tearDown, so no test leaves
        // its activity in the holder for the next.
        ActivityHolder.getInstance().addActivity(activity)
    }

    @After
    fun tearDown() {
        ActivityHolder.getInstance().removeActivity(activity)
        server.stop()
        // host is a shared static setting; resetting it keeps a later test from reaching this
        // test's stopped server.
        NetWorkConfig.host = null
        // FileProvider keeps the roots it read first, under the data folder of that test
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /** The backend stand-in with its update JSON's "force" set to [force]. */
    private fun serve(force: String) {
        val dir = Files.createTempDirectory("backend").toFile()
        // Only copies are edited, so rewriting the force value leaves untouched the files that
        // other tests read.
        File("stubs/backend/data.json").copyTo(File(dir, "data.json"))
        File("stubs/backend/static/app/update").copyRecursively(File(dir, "static/app/update"))
        val json = File(dir, "static/app/update/android.json")
        // The replace changes something only where the copy holds the quoted "普通升级"; serve("普通升级")
        // leaves the file as it was.
        json.writeText(json.readText().replace("\"普通升级\"", "\"$force\""))
        server = BackendServer(dir)
        // Port 0 lets the system choose a free port; url() then reports the port actually bound.
        server.start(0)
        NetWorkConfig.host = server.url()
    }

    /** One check (as at each start of the process), with [meanwhile] done while it waits for the answer; the dialog it shows, if any. */
    private fun check(meanwhile: () -> Unit = {}): UpdateTipDialog? {
        // haveTip is private and static; clearing it before every check keeps an earlier check
        // from blocking a later one in the same test, such as the three in the decline test.
        ReflectionHelpers.setStaticField(UpdateManager::class.java, "haveTip", false)
        UpdateManager().update()
        meanwhile()
        // At most 40 rounds of 50 ms, about 2 s. A null result means no dialog tagged "update"
        // appeared in that time, which the tests take as no offer.
        repeat(40) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            (activity.supportFragmentManager.findFragmentByTag("update") as UpdateTipDialog?)?.let { return it }
        }
        return null
    }

    /**
     * Throws if the fragment has no Dialog.
     */
    private fun UpdateTipDialog.view(id: Int) = dialog!!.findViewById<View>(id)

    /** The install the downloaded update starts, once it has. */
    private fun awaitInstall(): Intent? {
        // At most 100 rounds of 50 ms, about 5 s, which leaves time for the apk to download before
        // the install intent is started.
        repeat(100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
        }
        return null
    }

    private fun idle(ms: Long) = repeat((ms / 50).toInt()) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun newerVersionIsOfferedUntilDeclinedThreeTimes() {
        serve("普通升级")
        repeat(3) {
            val dialog = check()!!
            assertEquals("v6.1.6.3", (dialog.view(R.id.tv_version) as TextView).text)
            dialog.view(R.id.tv_no_update).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Each decline raises saveVersionCount by one: across the passes (it = 0, 1, 2) the
            // stored count goes 1, 2, 3.
            assertEquals(it + 1, SPUtils.getInstance().getIntSp("saveVersionCount"))
        }
        assertEquals("v6.1.6.3", SPUtils.getInstance().getStringSp("saveVersion", ""))
        assertNull(check())
    }

    @Test
    fun forcedUpdateCannotBeDeclinedAndInstallsTheDownload() {
        serve("强制升级")
        // This stored state is what three declines of the same version leave behind; the forced
        // answer must show the dialog in spite of it.
        SPUtils.getInstance().saveValue("saveVersion", "v6.1.6.3")
        SPUtils.getInstance().saveValue("saveVersionCount", 3)
        val dialog = check()!!
        assertEquals(View.GONE, dialog.view(R.id.tv_no_update).visibility)

        dialog.view(R.id.tv_to_update).performClick()
        val install = awaitInstall()
        assertNotNull(install)
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The apk is expected under the cache folder's apkupdate directory, named after the
        // version, with the same length as the served aike-v6.1.6.3.apk.
        val apk = File(activity.cacheDir, "apkupdate/dravozo_v6.1.6.3.apk")
        assertTrue(install!!.data.toString().endsWith("apkupdate/dravozo_v6.1.6.3.apk"))
        assertEquals(File("stubs/backend/static/app/update/aike-v6.1.6.3.apk").length(), apk.length())
    }

    @Test
    fun forcedDialogKeepsItsTextsAndChoiceWhenTheScreenTurns() {
        serve("强制升级")
        check()!!
        // recreate() destroys and rebuilds the activity, as a rotation would. The dialog is looked
        // up again in the new activity's fragment manager, because the earlier instance belongs to
        // the destroyed activity.
        val dialog = screen.recreate().get().supportFragmentManager.findFragmentByTag("update") as UpdateTipDialog
        assertEquals("v6.1.6.3", (dialog.view(R.id.tv_version) as TextView).text)
        assertEquals(View.GONE, dialog.view(R.id.tv_no_update).visibility)
        dialog.view(R.id.tv_to_update).performClick()
        assertNotNull(awaitInstall())
    }

    @Test
    fun noDialogOnAScreenThatClosedWhileTheCheckRan() {
        serve("普通升级")
        // finish() runs after update() is called but before the looper is idled, so the answer
        // comes back to a finishing screen and no dialog may appear.
        assertNull(check { activity.finish() })
    }

    @Test
    fun gzippedAnswerIsRead() {
        serve("普通升级")
        // a host that gzips the update JSON for a client that accepts it
        val gzip = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        gzip.createContext("/app/update/android.json") { ex ->
            val json = java.net.URL(server.url() + "/app/update/android.json").readBytes()
            // A missing Accept-Encoding header becomes an empty string through orEmpty, and that
            // request gets the plain body.
            val zipped = ex.requestHeaders.getFirst("Accept-Encoding").orEmpty().contains("gzip")
            if (zipped) ex.responseHeaders.add("Content-Encoding", "gzip")
            val body = if (zipped) ByteArrayOutputStream().also { GZIPOutputStream(it).use { z -> z.write(json) } }.toByteArray() else json
            // The length sent is that of the body actually written, whether compressed or not.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        gzip.start()
        // The update check now goes to this server, which reads from the BackendServer started by
        // serve().
        NetWorkConfig.host = "http://127.0.0.1:${gzip.address.port}"
        try {
            assertEquals("v6.1.6.3", (check()!!.view(R.id.tv_version) as TextView).text)
        } finally {
            gzip.stop(0)
        }
    }

    @Test
    fun downloadTaskReportsAFailureOnceOnTheMainThreadAndACancelReleasesTheWakeLock() {
        serve("普通升级")
        val failsOnMain = mutableListOf<Boolean>()
        val task = {
            DownloadTask(activity).apply {
                setFilePath(File(activity.cacheDir, "update.apk").path)
                setDownloadListener(object : DownloadTask.DownloadListener {
                    override fun onFinish(filePath: String) {}
                    override fun onFail(error: String) {
                        failsOnMain.add(Looper.myLooper() == Looper.getMainLooper())
                    }
                    override fun onStart() {}
                    override fun onProgressUpdate(progress: Int) {}
                })
            }
        }
        // missing.apk is not in the served folder, so the BackendServer answers 404. onFail is
        // expected exactly once, and on the main looper.
        task().execute("${server.url()}/app/update/missing.apk")
        idle(1000)
        assertEquals(listOf(true), failsOnMain)

        // The cancel comes right after execute, before the looper is idled. The test expects the
        // wake lock to be released anyway, judged by the last wake lock Robolectric saw created.
        task().execute("${server.url()}/app/update/aike-v6.1.6.3.apk").cancel(true)
        idle(500)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun downloadProgressStopsBeingPolledOnceTheDownloadIsGone() {
        serve("普通升级")
        val reported = mutableListOf<Int>()
        DownloadUtils(activity, "${server.url()}/app/update/aike-v6.1.6.3.apk", "aike.apk") { reported.add(it) }
        idle(300)
        // The download is removed by the id kept in AppConfig.downLoadId. At most one more
        // progress report is allowed in the following second, which covers a poll already under
        // way.
        activity.getSystemService(DownloadManager::class.java).remove(AppConfig.downLoadId)
        val before = reported.size
        idle(1000)
        assertTrue(reported.size <= before + 1)
    }
}
