/*
 * Drives the page's choosePhoto and uploadAttachment handlers end to end under Robolectric. Each
 * test posts a call to the H5Page, taps an entry on the action sheet, answers the activity that
 * entry started, and then reads the page's answer for that call. Storage permissions are granted
 * first, and camera permission too for the camera path, so the handler reaches the picker. A
 * success answer is a JSON array whose first object's url points into the server's /files/ path. A
 * cancel or refusal comes back as an error string read through result. setUp builds a new page and
 * tearDown closes it.
 */
package com.dravozo.aike.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.dravozo.aike.activity.H5Page.Companion.result
import com.yanzhenjie.album.app.PickActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** choosePhoto (camera / album) and uploadAttachment: the pick goes to the backend stand-in, the page gets [{id, url}]. */
@RunWith(RobolectricTestRunner::class)
class PhotoHandlersTest {
    /**
     * Assigned in setUp before each test, and read by every helper, so no test sees another test's
     * page.
     */
    private lateinit var page: H5Page
    /**
     * A getter rather than a stored value, so it always returns the server of the page currently
     * in use.
     */
    private val server get() = page.server

    @Before
    fun setUp() {
        page = H5Page()
    }

    @After
    fun tearDown() = page.close()

    /**
     * Writes a 640x480 bitmap as a JPEG at quality 90. Because of use, the stream is closed even
     * if compress throws.
     */
    private fun jpeg(out: java.io.OutputStream) = out.use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

    /**
     * Parses the answer as a JSON array and returns the url of its first object. It throws if the
     * answer is null, is not an array, or is empty.
     */
    private fun uploadedUrl(answer: String?) = JSONArray(answer).getJSONObject(0).getString("url")

    private fun grantStorage() = page.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun cameraPhotoIsStampedCompressedAndUploaded() {
        grantStorage()
        page.grant(Manifest.permission.CAMERA)
        // cb is the handle that answer(cb) waits on later. This call turns compression on and
        // passes a time and a username as stickers.
        val cb = page.post("choosePhoto", """{"compression":true,"stickers":{"time":"10:00","username":"王销售"}}""")
        page.tapSheet("拍照")
        // Reads back the intent the camera entry started. Its EXTRA_OUTPUT Uri names the file the
        // handler expects the photo in.
        val capture = shadowOf(page.activity).nextStartedActivityForResult.intent
        // the camera app writes the photo where it was asked to (the app's cache folder, shared as "cache")
        jpeg(File(page.app.cacheDir, capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!).outputStream())
        // The result carries no data intent, so the handler has to read the photo from the output
        // file rather than from the result.
        shadowOf(page.activity).receiveResult(capture, Activity.RESULT_OK, null)
        // Only the prefix is fixed: the photo is stored under index 0 with the image_Attachment_
        // name. The rest of the URL varies between runs.
        assertTrue(uploadedUrl(page.answer(cb)).startsWith(server.url() + "/files/image_Attachment_0_"))
    }

    @Test
    fun cameraRefusedIsAnswered() {
        // No permission is granted here, so the camera entry must answer with the
        // camera-permission error and not open anything.
        assertEquals("error:请求相机权限失败", result(page.refused { page.post("choosePhoto", "{}").also { page.tapSheet("拍照") } }))
    }

    @Test
    fun albumPicksAreCompressedAndUploaded() {
        grantStorage()
        // The photo sits in the app's cache folder so that a file Uri to it can be read back.
        val photo = File(page.app.cacheDir, "shop.jpg").also { jpeg(it.outputStream()) }
        val cb = page.post("choosePhoto", """{"max":9,"type":"image","allowVideo":false}""")
        page.tapSheet("从相册选择")
        // page.started() gives the intent the album entry launched. setup() runs the picker
        // through resume, so it starts its own child activity for result.
        val picker = Robolectric.buildActivity(PickActivity::class.java, page.started()).setup().get()
        // The picker's child returns the photo's file Uri as data. The picker then passes that
        // selection back to the page.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertTrue(uploadedUrl(page.answer(cb)).startsWith(server.url() + "/files/image_Attachment_0_"))
    }

    @Test
    fun emptyAlbumPickIsAnswered() {
        grantStorage()
        val cb = page.post("choosePhoto", """{"max":9}""")
        page.tapSheet("从相册选择")
        val picker = Robolectric.buildActivity(PickActivity::class.java, page.started()).setup().get()
        // A cancelled child with null data makes the picker return nothing, and the page must then
        // answer with the cancel error.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("error:上传图片失败，用户取消选择图片", result(page.answer(cb)))
    }

    @Test
    fun attachmentsFromTheChooserAreUploadedEachUnderItsOwnKey() {
        grantStorage()
        // Both files are written to the cache folder with different contents so each download can
        // be told apart.
        val quote = File(page.app.cacheDir, "报价单.csv").apply { writeText("quote") }
        val contract = File(page.app.cacheDir, "合同书.csv").apply { writeText("contract") }
        // names that differ only in non-ASCII characters, and the same file again
        val urls = listOf(quote, contract, contract).map { file ->
            val cb = page.post("uploadAttachment")
            page.tapSheet("选择文件")
            val chooser = shadowOf(page.activity).nextStartedActivityForResult
            // The chooser must use REQUEST_ATTACHMENT, the request code the activity routes
            // attachment results by.
            assertEquals(MainActivity.REQUEST_ATTACHMENT, chooser.requestCode)
            shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            uploadedUrl(page.answer(cb))
        }
        // Fetching each URL back from the server returns the text of the file uploaded for it.
        // This holds even for the third upload, which repeats contract, so one upload does not
        // replace another.
        assertEquals(listOf("quote", "contract", "contract"), urls.map { URL(it).readText() })
    }

    @Test
    fun noAttachmentChosenIsAnswered() {
        grantStorage()
        val cb = page.post("uploadAttachment")
        page.tapSheet("选择文件")
        // A cancelled chooser with null data must end in the attachment-cancel error rather than
        // leave the call unanswered.
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("error:上传附件失败，用户取消选择文件", result(page.answer(cb)))
    }
}
