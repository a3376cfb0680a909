/*
 * Runs RNBundleManager.startUpdateRNBundle against a local BackendServer with a plain Application,
 * so no start-up update writes to filesDir first. update() waits up to 10 s on a latch for
 * whichever callback fires and turns it into an Outcome. The tests cover a download followed by no
 * update, offline runs with and without a cached config, a config that is not JSON, and the
 * gray-release order getLocalVersionInfo applies to the online-config.json on disk.
 * NetWorkConfig.host is global, so setUp points it at the server and tearDown clears it.
 */
package com.dravozo.aike.rn

import android.app.Application
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.rn.callBack.IUpdateRNBundleCallBack
import com.dravozo.aike.rn.entity.RNBundleJsonItem
import com.dravozo.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The RN bundle update against the backend stand-in's rn-version.json (lxyMain 1.0.1) and bundle zip.
 * A plain Application: the real one's start would fetch the bundle first (RNActivityTest and RNNativeTest run after it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RNBundleManagerTest {
    /**
     * The relative path resolves against the test's working directory.
     */
    private val server = BackendServer(File("stubs/backend"))
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * kind names the callback that fired; msg is set only by fail.
     */
    class Outcome(val kind: String, val path: String, val item: RNBundleJsonItem?, val msg: String? = null)

    private fun update(packageUrl: String? = null): Outcome {
        val done = CountDownLatch(1)
        // Written in the callback and read after await; the latch's countDown/await pair makes
        // that write visible to this thread.
        var outcome: Outcome? = null
        RNBundleManager.startUpdateRNBundle(app, packageUrl, true, object : IUpdateRNBundleCallBack {
            override fun success(path: String, item: RNBundleJsonItem?) { outcome = Outcome("success", path, item); done.countDown() }
            override fun noUpdate(path: String, item: RNBundleJsonItem?) { outcome = Outcome("noUpdate", path, item); done.countDown() }
            override fun fail(path: String, msg: String?, item: RNBundleJsonItem?) { outcome = Outcome("fail", path, item, msg); done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return outcome!!
    }

    /**
     * Where a successful update unzips the lxyMain Android bundle; success and noUpdate both
     * report this path.
     */
    private val bundle get() = File(app.filesDir, "bundles/lxyMain/android/index.android.bundle")

    @Before
    fun setUp() {
        server.start(0)
        NetWorkConfig.host = server.url()
    }

    @After
    fun tearDown() {
        server.stop()
        NetWorkConfig.host = null
    }

    @Test
    fun newVersionIsDownloadedAndUnzippedThenTheSameVersionIsNoUpdate() {
        val first = update()
        assertEquals("success", first.kind)
        assertEquals("1.0.1", first.item!!.version)
        assertEquals(bundle.path, first.path)
        assertTrue(bundle.length() > 0)
        // getLocalVersionInfo reads what the update stored, so the version is on disk and not only
        // in the callback.
        assertEquals("1.0.1", RNBundleManager.getLocalVersionInfo(app, "lxyMain").version)

        val second = update()
        assertEquals("noUpdate", second.kind)
        assertEquals(bundle.path, second.path)
    }

    @Test
    fun offlineTheCachedConfigDecides() {
        server.stop()
        // With the server down and nothing cached, the update fails and falls back to
        // default_bundle_url.
        val never = update()
        assertEquals("fail", never.kind)
        assertEquals(RNBundleManager.default_bundle_url, never.path)
        assertTrue(never.msg!!.length > "获取配置文件失败:".length) // carries the reason

        server.start(0)
        NetWorkConfig.host = server.url()
        // This online update stores the config; with the server stopped again, the cached copy
        // decides, giving noUpdate with 1.0.1.
        update()
        server.stop()
        val cached = update()
        assertEquals("noUpdate", cached.kind)
        assertEquals("1.0.1", cached.item!!.version)
        assertEquals(bundle.path, cached.path)
    }

    @Test
    fun aConfigThatIsNoJsonFailsToTheBuiltInBundle() {
        // index.html is served but is no JSON config, so the outcome is the built-in bundle URL.
        val outcome = update(server.url() + "/index.html")
        assertEquals("fail", outcome.kind)
        assertEquals(RNBundleManager.default_bundle_url, outcome.path)
    }

    @Test
    fun grayRulesPickTheUsersThenCompanysThenGrayListThenChannelsPackage() {
        // Each entry's version doubles as a label, so the version read back names the rule that
        // won.
        fun pkg(v: String) = """{"moduleName":"lxyMain","version":"$v","android":"${server.url()}/app/rn/lxyMain-$v.zip"}"""
        // Builds a config with top-level version 1.0.0 and per-user, per-company and per-channel
        // entries, plus the given gray block, and returns the version chosen for the current
        // AppConfig.
        fun localVersion(grayBlock: String): String {
            val config = """{"moduleName":"lxyMain","version":"1.0.0","android":"x","grayConfig":{
                "userIds":{"42":${pkg("u42")}},"cropIds":{"c9":${pkg("c9")}},"channels":{"dravozo":${pkg("channel")}}$grayBlock}}"""
            File(app.filesDir, "bundles/lxyMain").mkdirs()
            // Writing online-config.json directly sets what getLocalVersionInfo sees without a
            // download.
            File(app.filesDir, "bundles/lxyMain/online-config.json").writeText(config)
            return RNBundleManager.getLocalVersionInfo(app, "lxyMain").version
        }
        val gray = ""","gray":{"userIds":["7"],"cropIds":["c5"],"packageInfo":${pkg("gray")}}"""

        // Worked order: user 42 matches userIds, giving u42; user 7 with crop c9 falls to cropIds,
        // giving c9; crop c5 with user 7 matches the gray lists, giving gray.
        AppConfig.userId = 42; AppConfig.cropId = "c9"
        assertEquals("u42", localVersion(gray))
        AppConfig.userId = 7
        assertEquals("c9", localVersion(gray))
        AppConfig.cropId = "c5"
        assertEquals("gray", localVersion(gray))
        AppConfig.cropId = ""
        AppConfig.userId = 8
        // User 8 with an empty crop id matches no earlier rule, so the dravozo channel entry
        // decides.
        assertEquals("channel", localVersion(gray))
    }
}
