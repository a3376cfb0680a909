/*
 * Runs SplashActivity under Robolectric against a BackendServer on a free port. NetWorkConfig.host
 * points at that server for each test and is restored from the aike.backend system property
 * afterwards. Before launching, tests set state through SPUtils and AppConfig: the agreed
 * agreement version, token, user id and last login time. While the splash works on other threads,
 * waitFor pumps the main looper. The tests then check the dialog shown, the AppConfig values and
 * the activity started. They cover consent on first run, login expiry, one-click login, dialogs
 * after recreation, and the delay before home opens.
 */
package com.dravozo.aike.activity

import android.Manifest
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.dravozo.aike.R
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.AppVersionData
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.widget.ContentDialog
import com.dravozo.aike.widget.CustomAlertDialog
import com.dravozo.aike.widget.ImageDialog
import com.dravozo.stub.backend.BackendServer
import com.pelralor.jxc.utils.UserAgreementUtil
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * Serves the responses found under stubs/backend, a path taken relative to the working
     * directory.
     */
    private val server = BackendServer(File("stubs/backend"))
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port; url() then reports the address actually bound.
        server.start(0)
        NetWorkConfig.host = server.url()
    }

    @After
    fun tearDown() {
        server.stop()
        NetWorkConfig.host = System.getProperty("aike.backend")
    }

    private fun agreed() {
        // Saves the current agreement version under the consent key, which is the same state
        // confirming the dialog leaves. The splash then goes on without asking.
        SPUtils.getInstance().saveValue("key_is_consent_agreement", UserAgreementUtil.getInstance().getNewVersion(app))
    }

    /**
     * Makes user 101 logged in with token-101. lastLogin, in epoch milliseconds, decides whether
     * the splash treats the login as expired.
     */
    private fun login(lastLogin: Long) {
        AppConfig.userToken = "token-101"
        AppConfig.userId = 101
        AppConfig.lastLoginTime = lastLogin
    }

    /**
     * setup() takes the activity through create, start and resume before returning it.
     */
    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** Runs the main looper for [ms] (the splash waits on other threads too), or until [done]. */
    private fun waitFor(ms: Long, done: () -> Boolean = { false }): Boolean {
        // The deadline uses wall-clock time because the splash's other threads run in real time,
        // not on Robolectric's paused clock.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // Runs whatever those threads have posted to the main looper so far, so their results
            // reach the UI.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts. Without a done lambda the call just pumps for ms and returns false.
        return done()
    }

    @Test
    fun consentIsAskedOnFirstRunAndNotAfterAgreeing() {
        launch()
        waitFor(300)
        // The cast fails the test if the latest dialog is not a CustomAlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as CustomAlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("服务条款和隐私政策提示", dialog.findViewById<TextView>(R.id.tv_title).text.toString())

        // Confirming both closes the dialog and records consent, as the next assertion checks.
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(UserAgreementUtil.getInstance().isShowAgreementDialog(app))

        // Clears the record of shown dialogs, so the null check below only sees dialogs from the
        // second launch.
        ShadowDialog.reset()
        launch()
        waitFor(300)
        assertNull(ShadowDialog.getLatestDialog())
        // the SDKs started on agreeing: an error report names the app's own version
        RxJavaPlugins.onError(IllegalStateException("no subscriber"))
        // Waits up to 5 s for the error report to reach the server's app logs.
        assertTrue(waitFor(5000) { server.appLogs().any { it.toString().contains("versionName=v6.1.6.2") } })
    }

    @Test
    fun loginOlderThan15DaysShowsExpiryDialogWhoseButtonLogsOut() {
        agreed()
        // Sixteen days ago, one day past the 15-day limit this test names.
        // storedLoginOpensHomeAfterTheWait uses one day and goes to home instead.
        login(System.currentTimeMillis() - 16 * day)
        val splash = launch()
        // The expiry dialog is a fragment added under the tag "logout"; polling waits for the
        // splash to add it.
        assertTrue(waitFor(2000) { splash.supportFragmentManager.findFragmentByTag("logout") != null })
        val dialog = splash.supportFragmentManager.findFragmentByTag("logout") as ContentDialog
        assertEquals("该账号由于长时间未操作登录已过期，需重新登录",
            dialog.requireView().findViewById<TextView>(R.id.vTvContentMsg).text.toString())

        // The button clears the login: the token becomes empty and the last login time 0.
        dialog.requireView().findViewById<View>(R.id.vTvContentBtn).performClick()
        assertEquals("", AppConfig.userToken)
        assertEquals(0L, AppConfig.lastLoginTime)
    }

    @Test
    fun withoutTokenTheOneClickLoginSignsInThisDevicesNumberThenOpensHome() {
        agreed()
        // Gives the shadow telephony service a line number. With READ_PHONE_STATE granted, the
        // splash can read it and send it to the server, which answers for user 101.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("13800000001")
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = launch()

        // A non-empty token is the sign that the one-click login has finished.
        assertTrue(waitFor(5000) { AppConfig.userToken.isNotEmpty() })
        assertEquals(101, AppConfig.userId)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component?.className)
        // Home is opened with the hybrid page URL as its url extra.
        assertEquals(NetWorkConfig.hybridUrl, home.getStringExtra("url"))
    }

    @Test
    fun dialogsCloseWithoutTheirCallbacks() {
        agreed()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Only a confirm listener is set. The cancel button clicked below must still close the
        // dialog without one.
        val alert = CustomAlertDialog.create(splash.get()).setOnConfirmClickListener("好", object : CustomAlertDialog.onConfirmClickListener {
            override fun onClick(v: View) {}
        }).build().shown()
        alert.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(alert.isShowing)
        // recreated on rotation, the update image dialog has neither data nor callbacks left: it closes
        ImageDialog(AppVersionData(imageUrl = "https://static.example/update.png"), {}, {}).show(splash.get().supportFragmentManager, "image")
        waitFor(100)
        // Recreating destroys and rebuilds the activity, and the fragment manager restores the
        // image dialog without the constructor data and lambdas it was shown with.
        splash.recreate()
        waitFor(300)
        assertNull(splash.get().supportFragmentManager.findFragmentByTag("image"))
    }

    @Test
    fun storedLoginOpensHomeAfterTheWait() {
        agreed()
        login(System.currentTimeMillis() - day)
        // The start time is taken before launch, so the measured wait covers all of the splash's
        // work.
        val start = System.currentTimeMillis()
        val splash = launch()

        // The splash finishes after opening home; 10 s bounds how long the test waits for that.
        assertTrue(waitFor(10_000) { splash.isFinishing })
        // Home must not open sooner than 5 s after launch, even though the stored login is valid.
        assertTrue(System.currentTimeMillis() - start >= 5000)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
