package com.dravozo.aike.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedHelpersTest {

    @Test
    fun versionNamesCompareByEachPart() {
        assertTrue(getVersionCode("v6.1.6.3") > getVersionCode("v6.1.6.2"))
        assertTrue("6.10.0".getVersionCode() > "6.9.9".getVersionCode())
        assertEquals(getVersionCode("6.1.6"), getVersionCode("v6.1.6.0"))
    }

    @Test
    fun intNeverSavedReadsNullThenTheSavedValue() {
        val sp = SPUtils.getInstance()
        assertNull(sp.getIntSp("key_is_consent_agreement"))
        assertTrue(sp.saveValue("key_is_consent_agreement", 6010602))
        assertEquals(6010602, sp.getIntSp("key_is_consent_agreement"))
    }
}
