/*
 * Registers each named JS bridge handler on a CustomWebView and runs its native side. Each reply
 * goes through that handler's WVJBResponseCallback as a WebBackSuccess or WebBackError, or as a
 * data object. Handlers get the payload as a string (null becomes empty), and most parse it with
 * Gson into an entity. Flows that leave the page park their callback in attachmentCallback or
 * screenPopUpCallback until MainActivity calls back in. The other shared state is one MediaPlayer
 * reused by playAudio.
 */
package com.dravozo.aike.activity

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.provider.ContactsContract
import android.provider.Settings
import android.util.SparseArray
import androidx.viewpager.widget.ViewPager
import com.dravozo.aike.adapter.PreviewPhotosAdapter
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.AddCalendarEventBean
import com.dravozo.aike.entity.ContactsBean
import com.dravozo.aike.entity.DisplayMapBean
import com.dravozo.aike.entity.Item
import com.dravozo.aike.entity.MicrophonEnableBean
import com.dravozo.aike.entity.MobileAddressBookBean
import com.dravozo.aike.entity.OpenFileBean
import com.dravozo.aike.entity.OpenLinkData
import com.dravozo.aike.entity.PlayAudioBean
import com.dravozo.aike.entity.PlayDeviceSwitchBean
import com.dravozo.aike.entity.SetMenuPicData
import com.dravozo.aike.entity.SetTitleData
import com.dravozo.aike.entity.ShareData
import com.dravozo.aike.entity.TimePickerData
import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.entity.WebBackSuccess
import com.dravozo.aike.enums.PlayDeviceOutputType
import com.dravozo.aike.enums.ShareType
import com.dravozo.aike.listener.OnSheetItemClickListener
import com.dravozo.aike.lxytool.checkSimNum
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.utils.GsonUtil
import com.dravozo.aike.utils.OpenFileUrlUtils
import com.dravozo.aike.utils.PermissionUtils
import com.dravozo.aike.utils.TellCallUtil
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.widget.AKTitleBar
import com.dravozo.aike.widget.ActionSheetDialog
import com.dravozo.aike.widget.CustomWebView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb
import com.yanzhenjie.album.Album
import com.yanzhenjie.permission.AndPermission
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * H5 主页面的 Presenter：在 WebView 的 JS 桥上注册页面可调用的 handler（名字与数据见 README「H5 bridge handlers」）
 */
class MainPresenter(val mView: MainContract.View) {

    /** 上传附件的 H5 回调，选完文件后由 MainActivity.onActivityResult(REQUEST_ATTACHMENT) 回复 */
    var attachmentCallback: CustomWebView.WVJBResponseCallback? = null

    /** 开启来电弹屏的 H5 回调，由 screenPopUp / cancelscreenPopUpOperation 回复 */
    private var screenPopUpCallback: CustomWebView.WVJBResponseCallback? = null

    /**
     * At most one player exists at a time; playAudio releases the earlier one before it creates
     * the next.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Read again on every access, so it always follows mView's current context.
     */
    private val context: Context get() = mView.context

    /**
     * The code inside the reply is 1 for success; error below uses 0.
     */
    private fun success(message: String) = WebBackSuccess(WebBackBean(message, 1))

    private fun error(message: String) = WebBackError(WebBackBean(message, 0))

    private fun <T> bean(data: String, cls: Class<T>): T = GsonUtil.instance.gsonToBean(data, cls)

    /**
     * Wraps registerHandler so that each handler gets a plain string payload plus the callback.
     */
    private fun CustomWebView.on(name: String, handler: (String, CustomWebView.WVJBResponseCallback?) -> Unit) {
        registerHandler(name, object : CustomWebView.WVJBHandler {
            override fun request(data: Any?, callback: CustomWebView.WVJBResponseCallback?) {
                handler(data?.toString() ?: "", callback)
            }
        })
    }

    fun registerHtmlInterface(webView: CustomWebView) {
        // 拍照 / 相册：数据同时带相机参数（compression, quality, resize, stickers）和相册参数（max, type, allowVideo）
        webView.on("choosePhoto") { data, cb ->
            ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", CameraMenuClickListener(this, data, cb))
                .addSheetItem("从相册选择", AlbumMenuClickListener(this, data, cb))
                .show()
        }
        // 上传本地文件
        webView.on("uploadAttachment") { _, cb ->
            if (cb == null) return@on
            ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("选择文件", PhotoOrAlbumMenuClickListener(this, mView.activity, cb))
                .show()
        }
        webView.on("pickDate") { data, cb ->
            picker(data) { date, sdf ->
                DatePickerDialog(context, DatePickerListener(date, cb, sdf), date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
        webView.on("pickTime") { data, cb ->
            picker(data) { date, sdf ->
                TimePickerDialog(context, TimePickerListener(date, cb, sdf), date.get(Calendar.HOUR_OF_DAY),
                    date.get(Calendar.MINUTE), true).show()
            }
        }
        webView.on("pickDateTime") { data, cb ->
            picker(data) { date, sdf ->
                DatePickerDialog(context, DateTimePickerListener(this, date, cb, sdf), date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
        webView.on("getLocation") { _, cb ->
            PermissionUtils.instance.checkPermissions(context,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LocationPermissionCallback(this, cb))
        }
        // 在地图上显示地址：DisplayMapBean 加标题 title
        webView.on("showMapLocation") { data, cb ->
            MapLocationActivity.intentToMapLocationActivity(context, JSONObject(data).optString("title"),
                bean(data, DisplayMapBean::class.java))
            // This reply is sent as soon as the map activity is started, not after it shows
            // anything.
            cb?.onExResult(success("打开地图成功"))
        }
        webView.on("addCalendarEvent") { data, cb ->
            PermissionUtils.instance.checkPermissions(context,
                arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                AddCalendarEventCallback(this, bean(data, AddCalendarEventBean::class.java), cb))
        }
        webView.on("requestRecordAudioPermission") { _, cb ->
            PermissionUtils.instance.checkPermissions(context, arrayOf(Manifest.permission.RECORD_AUDIO),
                RecordAudioPermissionCallback(cb))
        }
        webView.on("getRecordAudioPermission") { _, cb ->
            RecordAudioResultCallback(cb)(AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO))
        }
        // SIM 卡数量：已有读电话状态权限直接查，否则先说明再申请
        webView.on("getSimNum") { _, cb ->
            if (AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                context.checkSimNum(false, SimAmountDirectCallback(cb))
            } else {
                simNumTip(SimNumClickListener(this, cb))
            }
        }
        webView.on("getSimNumAndClientId") { _, cb ->
            if (AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                // Same flow as getSimNum, but replies through SimAmountCallback and
                // SimNumCheckClickListener instead.
                context.checkSimNum(false, SimAmountCallback(cb))
            } else {
                simNumTip(SimNumCheckClickListener(this, cb))
            }
        }
        // 开启来电弹屏（需悬浮窗权限）
        webView.on("openScreenPopUp") { _, cb ->
            screenPopUpCallback = cb
            // The callback is stored first so that screenPopUp or cancelscreenPopUpOperation can
            // reply after a trip to settings. A second call before that overwrites it.
            FloatWindowPermissionCallback(this)(Settings.canDrawOverlays(context))
        }
        webView.on("tellCall") { data, cb -> TellCallUtil.tellCall(context, data, cb) }
        webView.on("tellCallPublic") { data, cb -> TellCallUtil.tellCallPublic(context, data, cb) }
        webView.on("setTitle") { data, cb ->
            mView.titleView?.setCenterText(bean(data, SetTitleData::class.java).title)
            cb?.onExResult(success("设置标题成功"))
        }
        webView.on("setMenu") { data, cb -> setMenu(bean(data, SetMenuPicData::class.java), cb) }
        webView.on("openLink") { data, cb ->
            mView.wvOpenUrl(bean(data, OpenLinkData::class.java).url)
            cb?.onExResult(success("打开链接成功"))
        }
        webView.on("openFile") { data, cb ->
            val url = bean(data, OpenFileBean::class.java).url
            // A null or empty url is refused before the progress dialog appears.
            if (url.isNullOrEmpty()) {
                cb?.onExResult(error("文件地址为空"))
                return@on
            }
            mView.showProgressDialog()
            // DismissProgressCallback closes the progress dialog again. The cast needs
            // mView.activity to be a BaseActivity, which MainActivity is.
            OpenFileUrlUtils(url, 0, context).open(DismissProgressCallback(mView.activity as BaseActivity))
            // The reply comes right away, before the file has opened.
            cb?.onExResult(success("正在打开文件"))
        }
        // 预览图片：{urls: [...], index}
        webView.on("previewPhotos") { data, cb ->
            val json = JSONObject(data)
            val array = json.optJSONArray("urls")
            // A missing "urls" counts as length 0 and gives an empty list. Example:
            // {"urls":["a","b"],"index":1} opens on "b".
            val urls = (0 until (array?.length() ?: 0)).map { array!!.getString(it) }
            if (urls.isEmpty()) {
                cb?.onExResult(error("没有要预览的图片"))
                return@on
            }
            val pager = ViewPager(context).apply {
                adapter = PreviewPhotosAdapter(urls)
                currentItem = json.optInt("index")
            }
            // A full-screen black theme dialog holds the pager, so the images cover the whole
            // page.
            Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply { setContentView(pager) }.show()
            cb?.onExResult(success("预览图片"))
        }
        webView.on("playAudio") { data, cb -> playAudio(bean(data, PlayAudioBean::class.java).url, cb) }
        webView.on("switchPlayDevice") { data, cb ->
            val type = bean(data, PlayDeviceSwitchBean::class.java).device_type
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            when (type) {
                // The speaker uses normal mode with the speakerphone on. The receiver switches to
                // communication mode with the speakerphone off, which sends sound to the earpiece.
                // The headset only turns the speakerphone off and leaves the mode as it is.
                PlayDeviceOutputType.ON_SPEAKERPHONE.type -> {
                    audioManager.mode = AudioManager.MODE_NORMAL
                    audioManager.isSpeakerphoneOn = true
                }
                PlayDeviceOutputType.RECEIVER.type -> {
                    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    audioManager.isSpeakerphoneOn = false
                }
                PlayDeviceOutputType.HEADSET.type -> audioManager.isSpeakerphoneOn = false
                else -> {
                    // For an unknown type nothing on AudioManager changes, and only the error is
                    // returned.
                    cb?.onExResult(error("不支持的播放设备"))
                    return@on
                }
            }
            cb?.onExResult(success("切换播放设备成功"))
        }
        webView.on("setMicrophoneEnable") { data, cb ->
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // isEnable true unmutes the microphone; false mutes it.
            audioManager.isMicrophoneMute = !bean(data, MicrophonEnableBean::class.java).isEnable
            cb?.onExResult(success("设置麦克风成功"))
        }
        webView.on("getMobileAddressBook") { _, cb ->
            PermissionUtils.instance.checkPermissions(context, arrayOf(Manifest.permission.READ_CONTACTS)) { granted ->
                if (granted) cb?.onExResult(readAddressBook()) else cb?.onExResult(error("请求通讯录权限失败"))
            }
        }
        webView.on("addContact") { data, cb ->
            val contact = bean(data, ContactsBean::class.java)
            // Opens the system's new-contact screen filled in. The reply means the screen opened,
            // not that the contact was saved.
            context.startActivity(Intent(ContactsContract.Intents.Insert.ACTION)
                .setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.NAME, contact.name)
                .putExtra(ContactsContract.Intents.Insert.PHONE, contact.phone))
            cb?.onExResult(success("打开新建联系人"))
        }
        // An empty payload is not parsed, so needFinish is false and back only moves through
        // history.
        webView.on("goBack") { data, _ -> mView.webViewGoBack(data.isNotEmpty() && JSONObject(data).optBoolean("needFinish")) }
        webView.on("closePage") { _, _ -> mView.webViewfinish() }
        webView.on("reload") { _, _ -> mView.wvReload() }
        webView.on("setFontSize") { data, cb ->
            mView.fontSizeSelectBack(JSONObject(data).optInt("size", 100))
            cb?.onExResult(success("设置字体成功"))
        }
        webView.on("appQuit") { _, _ -> mView.appQuit() }
        // 分享到微信：type 0 网页，1 小程序（ShareData / ShareType）
        webView.on("share") { data, cb -> share(bean(data, ShareData::class.java), cb) }
    }

    private fun share(data: ShareData, cb: CustomWebView.WVJBResponseCallback?) {
        // The APPLET type builds a UMMin with the mini program id and path. Every other type
        // shares a UMWeb link. Both go to the WEIXIN platform.
        val media = if (data.type == ShareType.APPLET.type) UMMin(data.url).apply {
            setUserName(data.miniAppId)
            setPath(data.path)
        } else UMWeb(data.url)
        media.setTitle(data.title)
        media.setDescription(data.content)
        ShareAction(mView.activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(media).setCallback(object : UMShareListener {
            // `?: Unit` is needed because `cb?.onExResult` gives a nullable result, while these
            // overrides must return Unit.
            override fun onResult(platform: SHARE_MEDIA) = cb?.onExResult(success("分享成功")) ?: Unit
            override fun onError(platform: SHARE_MEDIA, t: Throwable) = cb?.onExResult(error(t.message ?: "分享失败")) ?: Unit
        }).share()
    }

    /** 按 TimePickerData 的格式解析初值（解析不了则为当前时间）后打开选择框 */
    private fun picker(data: String, show: (Calendar, SimpleDateFormat) -> Unit) {
        val bean = bean(data, TimePickerData::class.java)
        val sdf = SimpleDateFormat(bean.format, Locale.getDefault())
        val date = Calendar.getInstance()
        // The ParsePosition overload returns null instead of throwing. A null value, or one that
        // does not match the format, therefore leaves the current time. Extra text after a
        // matching start is ignored.
        sdf.parse(bean.value ?: "", ParsePosition(0))?.let { date.time = it }
        show(date, sdf)
    }

    private fun simNumTip(listener: android.content.DialogInterface.OnClickListener) {
        // The dialog cannot be cancelled, so the only way on is the button, which hands control to
        // the listener.
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle("提示")
            .setMessage("获取SIM卡数量需要读取电话状态权限")
            .setPositiveButton("知道了", listener)
            .show()
    }

    private fun setMenu(data: SetMenuPicData, cb: CustomWebView.WVJBResponseCallback?) {
        val titleView = mView.titleView ?: return
        mView.setTitleBarMsgCount(data.count)
        // With no items, or show false, the button is hidden. Example: one item shows its name and
        // a tap replies with it at once; three items show "更多" and open a sheet.
        titleView.setRightTvVisibility(data.show && data.items.isNotEmpty())
        titleView.setRightText(if (data.items.size == 1) data.items[0].name ?: "" else "更多")
        titleView.setRightTvClick(object : AKTitleBar.ClickListener {
            override fun onClick() {
                if (data.items.size == 1) {
                    // Menu taps reply through the same cb that set the menu, once for every tap.
                    mView.setMenuClick(data.items[0], cb)
                    return
                }
                val sheet = ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                data.items.forEach { item: Item ->
                    sheet.addSheetItem(item.name ?: "", object : OnSheetItemClickListener {
                        override fun onClick(which: Int) = mView.setMenuClick(item, cb)
                    })
                }
                sheet.show()
            }
        })
        cb?.onExResult(success("设置菜单成功"))
    }

    private fun playAudio(url: String, cb: CustomWebView.WVJBResponseCallback?) {
        // Releasing the earlier player stops any playback still running, so only one sound plays.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer().apply {
            setOnPreparedListener {
                it.start()
                cb?.onExResult(success("开始播放"))
            }
            setOnErrorListener { _, _, _ ->
                cb?.onExResult(error("播放失败"))
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                true
            }
            try {
                setDataSource(url)
                prepareAsync()
            } catch (e: Exception) {
                // setDataSource throws for a bad or unreachable url, and that is reported like a
                // playback error.
                cb?.onExResult(error("播放失败"))
            }
        }
    }

    private fun readAddressBook(): List<MobileAddressBookBean> {
        val list = ArrayList<MobileAddressBookBean>()
        context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, null)?.use {
            while (it.moveToNext()) list.add(MobileAddressBookBean(it.getString(0) ?: "", it.getString(1) ?: ""))
        }
        return list
    }

    /**
     * 打开相册选图，结果交给 GallerySelectAlbumCallback（压缩后由 View 上传）
     */
    fun gallerySelectNew(callback: CustomWebView.WVJBResponseCallback?, max: Int, type: String?, allowVideo: Boolean) {
        // Each call gets a fresh SparseArray to collect compressed files. The video album is used
        // only when allowVideo is set, and selectCount caps the choice at max.
        val albumCallback = GallerySelectAlbumCallback(this, callback, SparseArray<File>())
        (if (allowVideo) Album.album(context) else Album.image(context))
            .multipleChoice()
            .selectCount(max)
            .onResult { albumCallback(it) }
            .onCancel { albumCallback(null) }
            .start()
    }

    /**
     * 已有悬浮窗权限：在服务端开启来电弹屏，成功后记下开关并回复页面
     */
    fun screenPopUp() {
        // Captured before the request, so the reply goes to the callback that was current then,
        // even if openScreenPopUp replaces it meanwhile.
        val callback = screenPopUpCallback
        NetWorkUtil.getInstance().initRetrofitDX().incomingCallPopUpScreenState("enable")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only error_code 0 counts as success, and only then is the local screenPopUpState
                // switched on.
                if (it.error_code == 0) {
                    AppConfig.screenPopUpState = true
                    callback?.onExResult(success("开启来电弹屏成功"))
                } else {
                    callback?.onExResult(error(it.message ?: "开启来电弹屏失败"))
                }
            }, {
                callback?.onExResult(error("开启来电弹屏失败"))
            }).let { mView.addDisposable(it) }
    }

    /**
     * 用户不去开启悬浮窗权限
     */
    fun cancelscreenPopUpOperation() {
        screenPopUpCallback?.onExResult(error("用户取消开启来电弹屏"))
    }
}
