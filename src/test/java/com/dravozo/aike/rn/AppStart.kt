package com.dravozo.aike.rn

import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.sip.SipManager
import com.dravozo.stub.backend.BackendServer
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactApplicationContext
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * For tests that run the real AKApplication: the backend stand-in is up before the app starts
 * ([before] from @BeforeClass, which Robolectric runs before the application is made), since
 * AKApplication.onCreate updates the RN bundle from it; each test waits for that update to end.
 */
object AppStart {
    val server = BackendServer(File("stubs/backend"))

    fun before() {
        forgetSipManager()
        server.start(0)
        NetWorkConfig.host = server.url()
    }

    fun after() {
        server.stop()
        NetWorkConfig.host = null
        forgetSipManager()
    }

    /** AKApplication.onTerminate (Robolectric ends each test with it) leaves a SipManager made for no activity. */
    fun forgetSipManager() = SipManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)

    /** The update AKApplication.onCreate started has downloaded, unzipped and kept lxyMain 1.0.1. */
    fun awaitBundleUpdate(): File {
        val app = RuntimeEnvironment.getApplication()
        val deadline = System.currentTimeMillis() + 10_000
        while (RNBundleManager.getLocalVersionInfo(app, "lxyMain")?.version == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals("1.0.1", RNBundleManager.getLocalVersionInfo(app, "lxyMain")?.version)
        Thread.sleep(100) // the update ends by dropping the cached hosts
        return File(app.filesDir, "bundles/lxyMain/android/index.android.bundle")
    }

    private fun appManager() = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager

    /** The React context of the app's own host (AKApplication.getReactNativeHost(): autolinked, unimodules, RNNativePackage). */
    fun reactContext(): ReactApplicationContext {
        val manager = appManager()
        manager.createReactContextInBackground()
        return manager.currentReactContext as ReactApplicationContext
    }

    /** Tears the host's context down and empties the host cache; every module still on EventBus is taken off it. */
    fun dropHost(manager: ReactInstanceManager? = appManager()) {
        manager?.currentReactContext?.nativeModules?.forEach { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
        manager?.destroy()
        ReactNativeHostManager.removeAllHost()
    }
}
