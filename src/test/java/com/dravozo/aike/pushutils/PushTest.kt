/*
 * Sends push messages through PushClient and checks what the app does with each one. It checks the
 * acknowledgment the server receives, the notification and its click intent, how PushTypeHandle
 * parses a click into AppConfig.pushBean, and the launcher badge number. setUp logs in as user
 * 13800000001 so requests carry a token, and clears pushBean so no parsed push is carried between
 * tests. Each test first calls PushManager.initPush. deliver then idles the main looper so the
 * notification is posted before it is read.
 */
package com.dravozo.aike.pushutils

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.dravozo.aike.badge.badgeimpl.GoogleBadge
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.RequestUCLogin
import com.dravozo.aike.entity.ResponseUCLogin
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.stub.backend.BackendServer
import com.dravozo.stub.push.PushClient
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTest {
    private val server = BackendServer(File("stubs/backend"))
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start(0)
        NetWorkConfig.host = server.url()
        // Logs in the same way NetWorkTest does, storing the returned token for the push calls
        // that follow.
        val body = NetWorkUtil.getInstance().initRetrofitUC().login(RequestUCLogin("13800000001", "sales-101")).blockingFirst()
        AppConfig.userToken = Gson().fromJson(body.string(), ResponseUCLogin::class.java).data!!.token!!
        AppConfig.pushBean = null
    }

    @After
    fun tearDown() {
        server.stop()
        NetWorkConfig.host = null
    }

    /** Delivers a message through the push service stand-in; returns the notification's click intent. */
    private fun deliver(msgId: String, payload: String): android.content.Intent {
        // deliver must report true for the message to have been accepted; "task-1" is the task id
        // sent with it.
        assertTrue(PushClient.deliver("task-1", msgId, payload))
        shadowOf(Looper.getMainLooper()).idle()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Looks the notification up by msgId.hashCode(), the id it is expected to be posted under.
        val notification = shadowOf(manager).getNotification(msgId.hashCode())
        // savedIntent is the intent wrapped inside the notification's PendingIntent.
        return shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun dialPayloadIsAcknowledgedAndReachesTheDialChainOnClick() {
        PushManager.initPush(app)
        // Lets initPush's main-thread work finish so the client id is set before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppConfig.pushClientId.isNotEmpty())

        val click = deliver("msg-1", """{"title":"拨号","text":"拨打 孙客户","push_type":11,"user_id":101,"call_id":"c-1",
            |"number":"13900000401","caller_id":"401","caller_type":"Customer","name_type":"customer","start_time":"1714500000000"}""".trimMargin())
        // Polls up to 40 × 50 ms = 2 s, because the receipt reaches the server from another
        // thread.
        repeat(40) { if (server.pushReceipts().isEmpty()) Thread.sleep(50) }
        assertEquals("msg-1", server.pushReceipts().single().asJsonObject.get("msg_id").asString)
        assertEquals("com.dravozo.aike.receiver.NotificationClickReceiver", click.component!!.className)

        // NotificationClickReceiver hands the click to PushTypeHandle; the dial chain reads AppConfig.pushBean on resume.
        PushTypeHandle.parseIntent(click, "NotificationClickReceiver")
        // !! fails here if parseIntent did not store a bean for this payload.
        val bean = AppConfig.pushBean!!
        assertEquals("13900000401", bean.number)
        assertEquals(11, bean.push_type)
        // checkEmpty() returning false is what the dial chain needs before it will use the bean.
        assertEquals(false, bean.checkEmpty())
    }

    @Test
    fun badgeNumberOfAPushSetsTheLauncherBadge() {
        PushManager.initPush(app)
        // lx_badge_number 5 has to end up as the number on the badge notification posted under
        // GoogleBadge.NOTIFY_ID.
        deliver("msg-3", """{"title":"新消息","lx_badge_number":5}""")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(5, shadowOf(manager).getNotification(GoogleBadge.NOTIFY_ID).number)
    }

    @Test
    fun pagePayloadIsOpenedWhenTheAppComesBack() {
        PushManager.initPush(app)
        val click = deliver("msg-2", """{"url":"https://h5.sample-app.example/index.html#/notice/7"}""")
        // Only stores the page push; handleClickNotification then broadcasts CUSTOM_NOTIFICATION
        // carrying the url and clears pushBean.
        PushTypeHandle.parseIntent(click, "onNewIntent")
        PushTypeHandle.handleClickNotification()
        val open = shadowOf(app).broadcastIntents.last()
        assertEquals("android.intent.action.CUSTOM_NOTIFICATION", open.action)
        assertEquals("https://h5.sample-app.example/index.html#/notice/7", open.getStringExtra("url"))
        assertEquals(null, AppConfig.pushBean)
    }
}
