package com.dravozo.aike.whitelist

import android.app.Application
import com.dravozo.aike.whitelist.storage.DefaultWhitelist
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WhitelistTest {
    @Test
    fun defaultListAcceptsItsHostsOverHttpOnly() {
        val list = DefaultWhitelist.getWhitelist()
        assertTrue(list.isWhiteUrl("api.sample-app.example", "https"))
        assertFalse(list.isWhiteUrl("evil.example", "https"))
        assertFalse(list.isWhiteUrl("api.sample-app.example", "file"))
    }
}
