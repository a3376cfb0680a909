package com.dravozo.aike.update

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravozo.aike.R
import com.dravozo.aike.lxytool.ActivityHolder
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.update.dialog.UpdateTipDialog
import com.dravozo.aike.utils.SPUtils
import com.dravozo.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateManagerTest {
    private lateinit var server: BackendServer
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ActivityHolder.getInstance().addActivity(activity)
    }

    @After
    fun tearDown() {
        ActivityHolder.getInstance().removeActivity(activity)
        server.stop()
        NetWorkConfig.host = null
    }

    /** The backend stand-in with its update JSON's "force" set to [force]. */
    private fun serve(force: String) {
        val dir = Files.createTempDirectory("backend").toFile()
        File("stubs/backend/data.json").copyTo(File(dir, "data.json"))
        File("stubs/backend/static/app/update").copyRecursively(File(dir, "static/app/update"))
        val json = File(dir, "static/app/update/android.json")
        json.writeText(json.readText().replace("\"普通升级\"", "\"$force\""))
        server = BackendServer(dir)
        server.start(0)
        NetWorkConfig.host = server.url()
    }

    /** One check (as at each start of the process); the dialog it shows, if any. */
    private fun check(): UpdateTipDialog? {
        ReflectionHelpers.setStaticField(UpdateManager::class.java, "haveTip", false)
        UpdateManager().update()
        repeat(40) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            (activity.supportFragmentManager.findFragmentByTag("update") as UpdateTipDialog?)?.let { return it }
        }
        return null
    }

    private fun UpdateTipDialog.view(id: Int) = dialog!!.findViewById<View>(id)

    @Test
    fun newerVersionIsOfferedUntilDeclinedThreeTimes() {
        serve("普通升级")
        repeat(3) {
            val dialog = check()!!
            assertEquals("v6.1.6.3", (dialog.view(R.id.tv_version) as TextView).text)
            dialog.view(R.id.tv_no_update).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(it + 1, SPUtils.getInstance().getIntSp("saveVersionCount"))
        }
        assertEquals("v6.1.6.3", SPUtils.getInstance().getStringSp("saveVersion", ""))
        assertNull(check())
    }

    @Test
    fun forcedUpdateCannotBeDeclinedAndInstallsTheDownload() {
        serve("强制升级")
        SPUtils.getInstance().saveValue("saveVersion", "v6.1.6.3")
        SPUtils.getInstance().saveValue("saveVersionCount", 3)
        val dialog = check()!!
        assertEquals(View.GONE, dialog.view(R.id.tv_no_update).visibility)

        dialog.view(R.id.tv_to_update).performClick()
        var install: Intent? = null
        repeat(100) {
            if (install == null) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
                install = shadowOf(activity).nextStartedActivity
            }
        }
        assertNotNull(install)
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        val apk = File(activity.cacheDir, "apkupdate/dravozo_v6.1.6.3.apk")
        assertTrue(install!!.data.toString().endsWith("apkupdate/dravozo_v6.1.6.3.apk"))
        assertEquals(File("stubs/backend/static/app/update/aike-v6.1.6.3.apk").length(), apk.length())
    }
}
