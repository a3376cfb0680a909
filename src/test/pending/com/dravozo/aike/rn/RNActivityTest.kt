package com.dravozo.aike.rn

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dravozo.aike.R
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.stub.backend.BackendServer
import com.facebook.react.ReactRootView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** RNActivity opened from its link: bundle update against the stand-in, then the module run with the launch options. */
@RunWith(RobolectricTestRunner::class)
class RNActivityTest {
    private val server = BackendServer(File("stubs/backend"))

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
    fun openedFromItsLinkLoadsTheUpdatedBundleWithTheLaunchOptions() {
        val link = Uri.parse("aike://rn?moduleName=lxyMain&initPath=/customer/list?tab=1&from=push")
        val activity = Robolectric.buildActivity(RNActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reactViewLoading).visibility)

        var root: ReactRootView? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (root == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            root = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
                .let { l -> (0 until l.childCount).map(l::getChildAt).filterIsInstance<ReactRootView>().firstOrNull() }
        }
        assertNotNull(root)
        assertEquals("lxyMain", root!!.jsModuleName)
        val props = root.appProperties!!
        assertEquals("/customer/list?tab=1&moduleName=lxyMain&from=push", props.getString("initPath"))
        assertEquals("/customer/list", props.getString("hostName"))
        assertEquals("1.0.1", props.getString("rnVersion"))
        assertEquals(File(activity.filesDir, "bundles/lxyMain/android/index.android.bundle").path, props.getString("rnFilePath"))
        assertEquals(props.getString("rnFilePath"), root.reactInstanceManager.jsBundleFile)
    }
}
