/*
 * Checks MainActivity's page-facing bridge handlers. Each test posts a call through H5Page and
 * reads the success or error answer. It then inspects what the call affected: the screen, started
 * activities, audio state or WebView settings. A new page opens per test and closes after it.
 * ContactsProvider answers every query with two fixed rows, so the address-book handler has
 * contacts to read. Some tests reach the backend that H5Page starts, for uploads, downloads and
 * logout.
 */
package com.dravozo.aike.activity

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.media.AudioManager
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.dravozo.aike.AKApplication
import com.dravozo.aike.R
import com.dravozo.aike.activity.H5Page.Companion.result
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.RecordingRig.until
import com.dravozo.aike.utils.UploadUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Stand-in for the phone's contacts provider: two numbers. */
class ContactsProvider : ContentProvider() {
    /**
     * Returning true lets setupContentProvider register this provider as loaded.
     */
    override fun onCreate() = true
    /**
     * Each row holds two values, name then number, so a projection of any other length makes
     * addRow throw.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(projection).apply { addRow(arrayOf("王总", "13900000001")); addRow(arrayOf("李经理", "13900000002")) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** Title bar, links, files, photo preview, audio, microphone, contacts and the page's own navigation. */
@RunWith(RobolectricTestRunner::class)
class PageHandlersTest {
    private lateinit var page: H5Page

    @Before
    fun setUp() {
        // Each test gets its own page, with its own backend and login.
        page = H5Page()
    }

    @After
    fun tearDown() = page.close()

    /**
     * Read from the application's AudioManager, where the speaker and microphone handlers leave
     * their state.
     */
    private val audio get() = page.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Test
    fun menuTapIsAnsweredWithItsItem() {
        // The callback stays open: the first answer confirms the menu, and a later answer with the
        // same id reports the tapped item.
        val cb = page.post("setMenu", """{"show":true,"count":3,"items":[{"id":"new","name":"新建"}]}""")
        assertEquals("success:设置菜单成功", result(page.answer(cb)))
        page.activity.findViewById<View>(R.id.vTitleRightTv).performClick()
        // answer reads the latest script the app ran, which now holds the tap rather than the
        // setup answer.
        assertEquals("new", JSONObject(page.answer(cb)!!).getString("id"))
    }

    @Test
    fun linkOpensInANewScreen() {
        assertEquals("success:打开链接成功", result(page.call("openLink", """{"url":"https://h5.sample-app.example/#/lead/3"}""")))
        // The second screen is built from the intent the app started, and its WebView loads the
        // link.
        val second = Robolectric.buildActivity(MainActivity::class.java, page.started()).setup()
        assertEquals("https://h5.sample-app.example/#/lead/3", shadowOf(second.get().webView).lastLoadedUrl)
        // closed again, it leaves the first screen its own page
        second.pause().stop().destroy()
        assertSame(page.activity.webView, page.activity.findViewById<FrameLayout>(R.id.vWebContainer).getChildAt(0))
    }

    @Test
    fun fileIsDownloadedAndOpened() {
        // With storage mounted and both storage permissions granted, no prompt stops the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        page.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // a small file (also with a slash in its query), and a 512 KB PDF uploaded as the app uploads attachments
        val token = NetWorkUtil.getInstance().initRetrofitCrm().getUploadQiNiuTokenSync("image").execute().body()!!.data!!.uptoken!!
        UploadUtils.getInstance().uploadFile2QiNiuSync(File(page.app.cacheDir, "offer.pdf").apply { writeBytes(ByteArray(512 * 1024)) }, token, "image", "Attachment", 1)
        // Each URL must get a success answer and an ACTION_VIEW start. The second URL has a slash
        // inside its query.
        for (file in listOf("record_path.json", "record_path.json?from=/home", "files/image_Attachment_1_offer.pdf")) {
            assertEquals("success:正在打开文件", result(page.call("openFile", """{"url":"${page.server.url()}/$file"}""")))
            assertEquals(Intent.ACTION_VIEW, page.started()!!.action)
        }
    }

    @Test
    fun fileWithoutUrlIsRefused() {
        // An empty url is refused before anything is downloaded.
        assertEquals("error:文件地址为空", result(page.call("openFile", """{"url":""}""")))
    }

    @Test
    fun photosArePreviewedFromTheChosenOne() {
        // Index 1 picks the second URL.
        assertEquals("success:预览图片", result(page.call("previewPhotos", """{"urls":["https://a.example/1.jpg","https://a.example/2.jpg"],"index":1}""")))
        // The dialog's content view holds a ViewPager, which must open on item 1.
        assertEquals(1, (page.latestDialog.window!!.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup)
            .getChildAt(0).let { (it as ViewPager).currentItem })
    }

    @Test
    fun previewWithoutPhotosIsRefused() {
        assertEquals("error:没有要预览的图片", result(page.call("previewPhotos", """{"urls":[]}""")))
    }

    @Test
    fun audioPlaysOrReportsFailure() {
        val url = "https://a.example/rec.mp3"
        // Only this URL has media info, 3000 ms long. The missing one has none, so its playback
        // fails with the error answer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3000, 0))
        assertEquals("success:开始播放", result(page.call("playAudio", """{"url":"$url"}""")))
        assertEquals("error:播放失败", result(page.call("playAudio", """{"url":"https://a.example/missing.mp3"}""")))
    }

    @Test
    fun playDeviceSwitchesOrRefusesAnUnknownOne() {
        // device_type 1 turns the speakerphone on; 9 matches no device and is refused.
        assertEquals("success:切换播放设备成功", result(page.call("switchPlayDevice", """{"device_type":"1"}""")))
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals("error:不支持的播放设备", result(page.call("switchPlayDevice", """{"device_type":"9"}""")))
    }

    @Test
    fun microphoneIsMuted() {
        // isEnable false mutes the microphone.
        assertEquals("success:设置麦克风成功", result(page.call("setMicrophoneEnable", """{"isEnable":false}""")))
        assertTrue(audio.isMicrophoneMute)
    }

    @Test
    fun addressBookIsRead() {
        // Registers ContactsProvider under the contacts authority, so the app reads its two rows.
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        page.grant(Manifest.permission.READ_CONTACTS)
        // The rows come back in cursor order as name and phone objects.
        assertEquals("""[{"name":"王总","phone":"13900000001"},{"name":"李经理","phone":"13900000002"}]""", page.call("getMobileAddressBook"))
    }

    @Test
    fun addressBookRefusedIsAnswered() {
        assertEquals("error:请求通讯录权限失败", result(page.refused { page.post("getMobileAddressBook") }))
    }

    @Test
    fun contactOpensTheNewContactScreen() {
        // The answer comes first; the insert intent then carries the phone number.
        assertEquals("success:打开新建联系人", result(page.call("addContact", """{"name":"王总","phone":"13900000001"}""")))
        val insert = page.started()!!
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.action)
        assertEquals("13900000001", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE))
    }

    @Test
    fun shareGoesToWeChat() {
        // Installing this package makes the share target present, and the share intent is
        // addressed to it.
        shadowOf(page.activity.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.tencent.mm" })
        assertEquals("success:分享成功", result(page.call("share", """{"type":0,"url":"https://h5.sample-app.example/a","title":"t","content":"c","image":""}""")))
        assertEquals("com.tencent.mm", page.started()!!.`package`)
    }

    @Test
    fun preloadedPageSharesFromTheScreenOnTop() {
        // the application's presenter answers the preloaded WebView's page (AKApplication.onCreate)
        (page.app as AKApplication).mPresenter.registerHtmlInterface(page.activity.webView)
        assertEquals("error:未安装微信", result(page.call("share", """{"type":0,"url":"https://h5.sample-app.example/a","title":"t","content":"c","image":""}""")))
    }

    @Test
    fun pageNavigatesReloadsZoomsAndCloses() {
        val web = shadowOf(page.activity.webView)
        // With history to go back to, goBack calls the WebView's goBack once.
        web.setCanGoBack(true)
        page.post("goBack", """{"needFinish":true}""")
        page.post("reload")
        assertEquals("success:设置字体成功", result(page.call("setFontSize", """{"size":120}""")))
        page.post("closePage")
        // Counts are checked after all posts: one goBack, one reload, zoom 120 from setFontSize,
        // and finishing from closePage.
        assertEquals(1, web.goBackInvocations)
        assertEquals(1, web.reloadInvocations)
        assertEquals(120, page.activity.webView.settings.textZoom)
        assertTrue(page.activity.isFinishing)
    }

    @Test
    fun appQuitLogsOutAndCloses() {
        // Saved first, because appQuit clears the stored token.
        val token = AppConfig.userToken
        page.post("appQuit")
        assertTrue(page.activity.isFinishing)
        assertEquals("", AppConfig.userToken)
        // the logout reached the backend with the login: that token is refused from then on
        AppConfig.userToken = token
        // A request counts as refused when blockingFirst throws. The check is repeated after
        // waiting, so the test fails if the backend still takes the token.
        val refused = { runCatching { NetWorkUtil.getInstance().initRetrofitCrm().xiaohaoConfig().blockingFirst() }.isFailure }
        until(done = refused)
        assertTrue(refused())
    }
}
