package com.dravozo.aike.keepalive

import android.app.Activity
import android.app.Application
import com.dravozo.aike.keepalive.foregroundservice.KeepAliveService
import com.dravozo.aike.utils.openForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeepAliveTest {
    @Test
    fun foregroundServiceStartsWithItsOngoingNotification() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        openForegroundService(activity)
        val started = shadowOf(activity).nextStartedService
        assertEquals(KeepAliveService::class.java.name, started.component!!.className)

        val controller = Robolectric.buildService(KeepAliveService::class.java, started).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        assertEquals(1, service.lastForegroundNotificationId)
        assertEquals("若该通知消失请及时重启APP",
            service.lastForegroundNotification.extras.getCharSequence("android.text").toString())
        controller.destroy()
        assertTrue(service.isForegroundStopped)
    }
}
