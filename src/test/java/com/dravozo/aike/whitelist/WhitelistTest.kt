/*
 * Robolectric tests of the URL whitelist. They cover the list built into DefaultWhitelist and the
 * list WhitelistHelper loads from the comma-separated hosts stored under key_release_white_list in
 * SPUtils. Because initWhitelist() loads on another thread, each test waits before asking. The
 * last test also runs the main looper with a BackendServer as host and expects the stored list to
 * stay in force when the remote one can't be decrypted.
 */
package com.dravozo.aike.whitelist

import android.app.Application
import android.os.Looper
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.whitelist.storage.DefaultWhitelist
import com.dravozo.stub.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WhitelistTest {
    @Test
    fun defaultListAcceptsItsHostsOverHttpOnly() {
        val list = DefaultWhitelist.getWhitelist()
        // The scheme counts as well as the host: file is refused even for a listed host.
        assertTrue(list.isWhiteUrl("api.sample-app.example", "https"))
        assertFalse(list.isWhiteUrl("evil.example", "https"))
        assertFalse(list.isWhiteUrl("api.sample-app.example", "file"))
    }

    @Test
    fun linkWithoutAHostIsRefusedOnceTheListHasLoaded() {
        // The hosts are stored as one comma-separated string without spaces.
        SPUtils.getInstance().saveValue("key_release_white_list", "h5.sample-app.example,static.demo-core.example")
        WhitelistHelper.instance.initWhitelist()
        Thread.sleep(300) // the loader thread reads the stored list; the main looper (remote fetch) is not run

        assertFalse(WhitelistHelper.instance.isWhiteUrl("tel:10086"))
        assertTrue(WhitelistHelper.instance.isWhiteUrl("https://h5.sample-app.example/index.html"))
    }

    @Test
    fun storedListStandsWhenTheRemoteListCannotBeDecrypted() {
        val server = BackendServer(File("stubs/backend"))
        server.start(0)
        NetWorkConfig.host = server.url()
        try {
            SPUtils.getInstance().saveValue("key_release_white_list", "h5.sample-app.example,static.demo-core.example")
            WhitelistHelper.instance.initWhitelist()
            // The loader thread posts to the main thread, whose idle task fetches the remote list.
            repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
            // The remote answer gets a further half second without the looper being run.
            Thread.sleep(500)

            assertTrue(WhitelistHelper.instance.isWhiteUrl("https://h5.sample-app.example/index.html#/home"))
            // A javascript: link is expected to pass without a host, unlike tel: in the previous
            // test.
            assertTrue(WhitelistHelper.instance.isWhiteUrl("javascript:void(0)"))
            assertFalse(WhitelistHelper.instance.isWhiteUrl("https://evil.example/index.html"))
            // On the default list but not the stored one.
            assertFalse(WhitelistHelper.instance.isWhiteUrl("https://api.sample-app.example/"))
            // The stored string must come out unchanged, so a failed decrypt leaves no trace in
            // SPUtils.
            assertEquals("h5.sample-app.example,static.demo-core.example",
                SPUtils.getInstance().getStringSp("key_release_white_list", ""))
        } finally {
            server.stop()
            NetWorkConfig.host = null
        }
    }
}
