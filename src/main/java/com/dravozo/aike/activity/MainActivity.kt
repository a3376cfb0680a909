/*
 * Hosts an H5 page in a pooled, preloaded CustomWebView, registers MainPresenter's JS bridge
 * handlers on it, and implements MainContract.View so the presenter can drive navigation, the
 * title bar, progress and native flows. The camera, attachment and overlay-permission flows start
 * an activity for result and finish in onActivityResult, which reads back the state stored before
 * launch. Uploads get one token, push each file to Qiniu on an IO thread, and reply to the page on
 * the main thread. Every subscription goes into one CompositeDisposable, which onDestroy clears
 * before it detaches the WebView and returns it to its pool.
 */
package com.dravozo.aike.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dravozo.aike.R
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.Item
import com.dravozo.aike.entity.QiNiuResponse
import com.dravozo.aike.entity.Stickers
import com.dravozo.aike.entity.UploadImageBean
import com.dravozo.aike.entity.UploadImageFromCamera
import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.lxytool.empty
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.oneLogin.OneLoginUtil
import com.dravozo.aike.recording.RecordingActivityCallbacks
import com.dravozo.aike.utils.GsonUtil
import com.dravozo.aike.utils.ImageUtils
import com.dravozo.aike.utils.UploadUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.webfunc.preload.PreWebview
import com.dravozo.aike.widget.AKTitleBar
import com.dravozo.aike.widget.CustomWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * H5 主页面：打开 url 参数的页面（没有则打开 Hybrid 入口），用预加载的 WebView，并在其上注册 JS 桥
 */
class MainActivity : BaseActivity(), MainContract.View {

    /**
     * Created while the activity is constructed. MainPresenter reaches context and activity only
     * through mView when a handler runs, so nothing here touches Activity state before onCreate.
     */
    private val mPresenter = MainPresenter(this)
    /**
     * Collects the upload and presenter subscriptions. onDestroy clears it, and clearing disposes
     * them, so an upload still in flight then never replies to the page.
     */
    private val disposables = CompositeDisposable()
    /**
     * The pool handle the WebView came from, kept so that onDestroy can recycle the WebView back
     * into the pool.
     */
    private var preWebview: PreWebview? = null
    lateinit var webView: CustomWebView
    private lateinit var titleBar: AKTitleBar
    private var isCalling = false
    /**
     * Camera request state, set together by uploadImageFromCamera and read back in
     * onActivityResult(REQUEST_CAMERA). A newer camera request overwrites the earlier one.
     */
    private var cameraCallback: CustomWebView.WVJBResponseCallback? = null
    private var cameraBean: UploadImageFromCamera? = null
    private var cameraFile: File? = null
    // 同 RNActivity：通话监听与录音上传、检查更新、通知点击
    private val recordingActivityCallbacks = RecordingActivityCallbacks()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recordingActivityCallbacks.onActivityCreated(this, savedInstanceState)
        setContentView(R.layout.activity_main)
        titleBar = findViewById(R.id.vTitleBar)
        titleBar.setLeftClick(object : AKTitleBar.ClickListener {
            override fun onClick() = webViewGoBack(true)
        })
        // 从 RN 打开时 RNNative 已在 RN 池的 WebView 中加载，否则从池中取出预加载的 WebView（已被别的页面取走时新建一个）
        preWebview = if (intent.getBooleanExtra("rnIn", false)) PreWebview.obtainRnPoolsWebView(this) else PreWebview.obtain_old(this)
        // Both pool paths must supply a non-null spareWebview; the `!!` throws if they do not.
        webView = preWebview!!.spareWebview!!
        (webView.parent as? ViewGroup)?.removeView(webView)
        // A View can have only one parent, so the pooled WebView is detached first. Without that,
        // addView would throw.
        findViewById<FrameLayout>(R.id.vWebContainer).addView(webView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The handlers are registered before openUrl so that the page's first bridge calls can
        // find them.
        mPresenter.registerHtmlInterface(webView)
        // openUrl chooses what to load. A non-empty url extra always wins. Otherwise the entry
        // page, or h5TestUrl when it is set, loads only if the WebView has no url yet.
        openUrl(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // 通知 / 挂断写跟进带 flag 打开时，在当前页面加载其 url
        if (intent.getStringExtra("flag") == "android.intent.action.CUSTOM_NOTIFICATION") openUrl(intent)
    }

    private fun openUrl(intent: Intent) {
        val url = intent.getStringExtra("url")
        when {
            !empty(url) -> webView.loadUrl(url!!)
            // 预加载的 WebView 已在加载入口页
            webView.url == null -> webView.loadUrl(if (empty(h5TestUrl)) NetWorkConfig.hybridUrl else h5TestUrl)
        }
    }

    /**
     * Back first steps through the web history and finishes the activity only when there is none
     * left.
     */
    override fun onBackPressed() = webViewGoBack(true)

    override fun onResume() {
        super.onResume()
        recordingActivityCallbacks.onActivityResumed(this)
    }

    override fun onDestroy() {
        disposables.clear()
        (webView.parent as? ViewGroup)?.removeView(webView)
        preWebview?.recycle(applicationContext)
        recordingActivityCallbacks.onActivityDestroyed(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_ATTACHMENT -> {
                // The callback is taken and cleared before any reply, so it can answer only once.
                val callback = mPresenter.attachmentCallback
                mPresenter.attachmentCallback = null
                val uri = data?.data
                if (resultCode != Activity.RESULT_OK || uri == null) {
                    callback?.onExResult(WebBackError(WebBackBean("上传附件失败，用户取消选择文件", 0)))
                } else {
                    // The content Uri is copied to a real File first, because upload works only on
                    // Files.
                    upload(listOf(copyToCache(uri)), callback)
                }
            }
            REQUEST_CAMERA -> {
                val file = cameraFile
                val callback = cameraCallback
                // A zero-length file means the camera app came back without writing its output. It
                // is treated as a cancel.
                if (resultCode != Activity.RESULT_OK || file == null || file.length() == 0L) {
                    callback?.onExResult(WebBackError(WebBackBean("上传图片失败，用户取消拍照", 0)))
                    return
                }
                // The watermark is written into the file in place before compression, so the
                // compressed copy keeps it.
                cameraBean?.stickers?.let { drawStickers(file, it) }
                if (cameraBean?.compression == true) {
                    // The compressed file goes into a SparseArray at key 0 inside
                    // UpLoadImageCallback, the same wrapper the gallery path uses for its
                    // compressed temp files.
                    ImageUtils.getInstance().imageCompression(this, file, 0) { success, compressed, _ ->
                        if (success) upload(listOf(compressed), UpLoadImageCallback(callback, SparseArray<File>().apply { put(0, compressed) }))
                        else callback?.onExResult(WebBackError(WebBackBean("上传图片失败，图片压缩失败", 0)))
                    }
                } else {
                    upload(listOf(file), callback)
                }
            }
            // The result code is ignored here. The permission is checked again directly once the
            // settings screen returns.
            REQUEST_OVERLAY -> if (Settings.canDrawOverlays(this)) mPresenter.screenPopUp() else mPresenter.cancelscreenPopUpOperation()
        }
    }

    /** 选中的文件复制到缓存目录后上传；名字前加上时间，每次上传的 key 各不相同 */
    private fun copyToCache(uri: Uri): File {
        val dir = File(cacheDir, "attachment").apply { mkdirs() }
        // Example: a last segment of "primary:Download/my report.pdf" becomes "my report.pdf",
        // then "my_report.pdf", and is saved as "<millis>_my_report.pdf". Every character other
        // than a letter, digit, underscore, dot or hyphen becomes "_".
        val file = File(dir, "${System.currentTimeMillis()}_" + (uri.lastPathSegment ?: "file").substringAfterLast('/').replace(Regex("[^\\w.-]"), "_"))
        // If openInputStream returns null, no bytes are written and the File is still returned.
        contentResolver.openInputStream(uri)?.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
        return file
    }

    /** 在照片左下角写上水印（地址、日期天气、时间、用户名） */
    private fun drawStickers(file: File, stickers: Stickers) {
        // Canvas needs a mutable bitmap, hence the ARGB_8888 copy. If the file cannot be decoded,
        // no watermark is drawn and the file is uploaded unchanged.
        val bitmap = BitmapFactory.decodeFile(file.path)?.copy(Bitmap.Config.ARGB_8888, true) ?: return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            // The text size scales with the photo width: a 1200 px wide photo gets 40 px text,
            // which is also used as the left margin.
            textSize = bitmap.width / 30f
            setShadowLayer(2f, 1f, 1f, Color.BLACK)
        }
        // The lines are drawn top to bottom as time, date and weather, address, then user name,
        // and blank ones are skipped.
        val lines = listOf(stickers.time, stickers.dateWeather, stickers.address, stickers.username).filter { !empty(it) }
        // Example: height 1600, text 40 and 4 lines put the baselines at 1440, 1488, 1536 and
        // 1584, a step of 1.2 × 40 = 48.
        var y = bitmap.height - paint.textSize * lines.size
        Canvas(bitmap).apply {
            lines.forEach {
                drawText(it, paint.textSize, y, paint)
                y += paint.textSize * 1.2f
            }
        }
        // The file is overwritten as a JPEG at quality 90, whatever its original format was.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** 取上传凭证后逐个上传到七牛，回复页面 [{id, url}] */
    private fun upload(files: List<File>, callback: CustomWebView.WVJBResponseCallback?) {
        showProgressDialog()
        Observable.fromCallable {
            // The token is fetched once per call, synchronously on the IO thread. The files are
            // then uploaded one after another.
            val token = NetWorkUtil.getInstance().initRetrofitCrm().getUploadQiNiuTokenSync("image").execute().body()?.data?.uptoken
                ?: throw IOException("获取上传凭证失败")
            files.map { file ->
                val info = UploadUtils.getInstance().uploadFile2QiNiuSync(file, token, "image", "Attachment", 0)
                // The first failed file throws. That stops the rest and sends the error branch's
                // message to the page.
                if (info == null || !info.isOK) throw IOException(info?.error ?: "上传失败")
                val response = GsonUtil.instance.gsonToBean(info.response.toString(), QiNiuResponse::class.java)
                // The results keep the order of `files`, one {id, url} for each file.
                UploadImageBean(response.id, response.file_url)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgressDialog()
                callback?.onExResult(it)
            }, {
                dismissProgressDialog()
                callback?.onExResult(WebBackError(WebBackBean("上传失败：${it.message}", 0)))
            }).let { addDisposable(it) }
    }

    /**
     * goBack runs whenever there is history, even if needFinish is true. The activity finishes
     * only when there is no history and needFinish is set.
     */
    override fun webViewGoBack(needFinish: Boolean) {
        if (webView.canGoBack()) webView.goBack() else if (needFinish) finish()
    }

    /** 退出登录（同 SplashActivity.appLogout） */
    override fun appQuit() {
        // The server logout runs without being waited on. Local user info is cleared and the login
        // screen opens at once, and only a failed logout is logged.
        NetWorkUtil.getInstance().initRetrofitCrm().logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { throwable ->
                HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_APP_OPERATION, HandleLogEntity.EVENT_APPQUIT,
                    "error msg：" + throwable.message)
            })
        AppConfig.clearUserInfo()
        OneLoginUtil.getInstance().toLogin(this)
        finish()
    }

    // 扫码未实现
    override fun scan() {}

    override fun setRightClick(iconClick: Boolean, type: String) {}

    override fun fontSizeSelectBack(size: Int) {
        // textZoom is a percentage, so 100 is normal size.
        webView.setting.textZoom = size
    }

    /** 标题栏菜单项被点击：把该项回复给页面 */
    override fun setMenuClick(item: Item, callback: CustomWebView.WVJBResponseCallback?) {
        callback?.onExResult(item)
    }

    /** 拍照：拍完在 onActivityResult 中加水印、压缩、上传 */
    override fun uploadImageFromCamera(callback: CustomWebView.WVJBResponseCallback?, bean: UploadImageFromCamera) {
        val file = File(cacheDir, "IMG_${System.currentTimeMillis()}.jpg")
        cameraFile = file
        cameraCallback = callback
        cameraBean = bean
        // The authority "$packageName.fileprovider" has to match a FileProvider declared for this
        // app. Write permission lets the camera app fill the file.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA)
    }

    /** 相册选中并压缩好的图片：上传后回复页面，并删掉压缩产生的临时文件 */
    override fun gallerySelectBack(callback: CustomWebView.WVJBResponseCallback?, images: SparseArray<File>) {
        // valueAt walks the keys in ascending order, so the images upload in the order they were
        // selected.
        upload((0 until images.size()).map { images.valueAt(it) }, UpLoadImageCallback(callback, images))
    }

    override fun changeIsCalling(isCall: Boolean) {
        isCalling = isCall
    }

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun showProgressDialog() = showProgress()

    override fun dismissProgressDialog() = dismissProgress()

    override fun showBtmPopup(): Boolean = false

    override fun webViewfinish() = finish()

    override fun wvOpenUrl(url: String) {
        // Each link opens a new MainActivity on top of this one, with its own pooled WebView.
        startActivity(Intent(this, MainActivity::class.java).putExtra("url", url))
    }

    override fun wvReload() = webView.reload()

    override fun progressDialogShowing(): Boolean = isProgressShowing()

    /** 去开启悬浮窗权限（同 RecordingActivityCallbacks.requestSettingCanDrawOverlays） */
    override fun requestSettingCanDrawOverlays() {
        // From Q the general overlay settings list opens without a package Uri. M through P open
        // this app's entry. Below M nothing is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), REQUEST_OVERLAY)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")), REQUEST_OVERLAY)
        }
    }

    override fun setPopupMessageCount(count: Int, view: TextView?) {
        // Example: 150 shows "99+". A count of 0 or less hides the badge.
        view?.text = if (count > 99) "99+" else count.toString()
        view?.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    override fun setTitleBarMsgCount(count: Int) = titleBar.setMsgCount(count)

    override val context: Context
        get() = this

    override val activity: Activity
        get() = this

    override val titleView: AKTitleBar?
        get() = titleBar

    companion object {
        /** 调试用：不为空时代替 Hybrid 入口地址 */
        @JvmField
        var h5TestUrl: String = ""
        /**
         * These request codes tell the results apart in onActivityResult.
         */
        const val REQUEST_ATTACHMENT = 0x1ae
        const val REQUEST_CAMERA = 0x1af
        const val REQUEST_OVERLAY = 999
    }
}
