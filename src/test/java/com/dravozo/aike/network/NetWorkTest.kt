/*
 * Exercises NetWorkUtil's Retrofit clients against a BackendServer. It logs in through the UC
 * client, makes a token-carrying CRM call, logs out and calls again, and makes DX and CRM calls
 * while the server is down. Got records what a BaseSubscriber reports: the code, the data and how
 * many times onFinish ran. setUp clears the token and points the host at the server, and tearDown
 * sets the host back to null.
 */
package com.dravozo.aike.network

import android.content.Context
import com.dravozo.aike.AKApplication
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.RequestUCLogin
import com.dravozo.aike.entity.ResponseUCLogin
import com.dravozo.stub.backend.BackendServer
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetWorkTest {

    private val server = BackendServer(File("stubs/backend"))

    /** Collects what a BaseSubscriber hands to the caller (the request runs on the test thread). */
    private class Got<T> : BaseSubscriber<T>() {
        // -100 means neither onSuccess nor onError has run yet.
        var code = -100
        var data: T? = null
        // Counts onFinish calls; the tests expect exactly 1, on failure as well as on success.
        var finished = 0
        override fun onStart(d: Disposable) {}
        override fun onFinish() {
            finished++
        }
        override fun onSuccess(code: Int, response: T?) {
            this.code = code; data = response
        }
        override fun onError(code: Int, message: String) {
            this.code = code
        }
    }

    /**
     * Subscribes a new Got to the observable and returns it, so callers read the results right
     * after the call.
     */
    private fun <T> Observable<BaseResult<T>>.got() = Got<T>().also { subscribe(it) }

    private fun login(phone: String, password: String): ResponseUCLogin {
        // blockingFirst waits for the response body, which is read as a string and parsed with
        // Gson. The body can only be read once.
        val body = NetWorkUtil.getInstance().initRetrofitUC().login(RequestUCLogin(phone, password)).blockingFirst()
        return Gson().fromJson(body.string(), ResponseUCLogin::class.java)
    }

    @Before
    fun setUp() {
        server.start(0)
        NetWorkConfig.host = server.url()
        AppConfig.userToken = ""
    }

    @After
    fun tearDown() {
        server.stop()
        NetWorkConfig.host = null
    }

    @Test
    fun loginGivesTokenThatLaterCallsCarryUntilLogout() {
        // A wrong password still yields a parsed body, with error code 100101, rather than an
        // exception.
        assertEquals(100101, login("13800000001", "wrong").code)
        // The double !! fails the test at once if the correct password returns no token.
        AppConfig.userToken = login("13800000001", "sales-101").data!!.token!!

        assertEquals("xiaohao", NetWorkUtil.getInstance().initRetrofitCrm().xiaohaoConfig().got().data!!.app_type)

        // Logout ends the current token on the server side. AppConfig.userToken still holds it, so
        // the next call sends it again.
        NetWorkUtil.instance.initRetrofitCrm().logout().blockingFirst()
        // The ended token is refused with HTTP 401, which the subscriber reports as a connection error.
        val after = NetWorkUtil.getInstance().initRetrofitCrm().xiaohaoConfig().got()
        assertEquals(998, after.code)
    }

    @Test
    fun requestThatCannotConnectStillFinishes() {
        // BaseDXSubscriber takes the context of the app's AKApplication
        AKApplication.instance = AKApplication().also {
            // attachBaseContext is protected, so it is called reflectively to give the new
            // AKApplication the Robolectric application as its base context.
            ReflectionHelpers.callInstanceMethod<Unit>(it, "attachBaseContext", ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication()))
        }
        // With the server stopped, both requests below fail to connect.
        server.stop()
        val crm = NetWorkUtil.getInstance().initRetrofitCrm().xiaohaoConfig().got()
        var dxFinished = 0
        NetWorkUtil.getInstance().initRetrofitDX().callHangUpWriteFollowUp().subscribe(object : BaseDXSubscriber<Boolean?>() {
            override fun onStart(d: Disposable) {}
            override fun onFinish() {
                dxFinished++
            }
            override fun onSuccess(code: Int, o: Boolean?) {}
            override fun onError(code: Int, message: String) {}
        })
        // The CRM call reports 998, the connection-error code, and both subscribers run onFinish
        // exactly once even though nothing was received.
        assertEquals(998, crm.code)
        assertEquals(1, crm.finished)
        assertEquals(1, dxFinished)
    }
}
