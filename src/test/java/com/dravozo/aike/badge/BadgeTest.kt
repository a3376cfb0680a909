/*
 * Checks BaseBadge's counting when Build.BRAND is forced to "oppo", a brand whose count shows as
 * the number on a single notification. setBadge sets the count, setBadgeIncr adds one and
 * cleanBadge removes the notification. After a cleanup, a setBadgeDecr at zero followed by
 * setBadgeIncr must show 1.
 */
package com.dravozo.aike.badge

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.dravozo.aike.badge.badgeimpl.base.BaseBadge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BadgeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun otherBrandsGetANotificationWithTheCountUntilCleared() {
        // BRAND is a static final field that only reflection can overwrite. The value decides
        // which badge path BaseBadge takes.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "oppo")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        BaseBadge.setBadge(app, 3)
        BaseBadge.setBadgeIncr(app)
        // 3 set plus one increment gives 4 on the single notification.
        assertEquals(4, shadowOf(manager).allNotifications.single().number)
        BaseBadge.cleanBadge(app)
        assertNull(shadowOf(manager).allNotifications.firstOrNull())
        // a decrement at 0 stays at 0, so the next increment shows 1
        BaseBadge.setBadgeDecr(app)
        BaseBadge.setBadgeIncr(app)
        assertEquals(1, shadowOf(manager).allNotifications.single().number)
    }
}
