package com.dravozo.aike.lxytool

import android.Manifest
import android.app.Application
import android.content.Context
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LxyToolsTest {

    @Test
    fun simCountIsTheActiveSubscriptions() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val sm = app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val sims: List<SubscriptionInfo> = listOf(
            SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo()
        )
        shadowOf(sm).setActiveSubscriptionInfoList(sims)
        var count = -1
        app.checkSimNum(false) { count = it }
        assertEquals(2, count)
    }

    @Test
    fun numbersLoseSpacesHyphensBracketsAndCountryCode() {
        assertEquals("13800138000", "+86 138-0013 8000".formatSUHB())
        assertEquals("01023456789", formatSUHB("（010）2345-6789"))
    }
}
