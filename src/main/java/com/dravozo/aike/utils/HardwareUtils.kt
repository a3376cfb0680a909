package com.dravozo.aike.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.dravozo.aike.listener.DownLoadListener
import com.dravozo.aike.network.NetWorkUtil
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * 设备相关：定位、文件下载、版本名、设备 id
 */
class HardwareUtils private constructor() {

    /**
     * 单次定位（高德定位客户端）；callback(是否成功, 定位结果)，失败时结果里是错误码与错误信息。回调在主线程
     */
    fun getLocation(context: Context, callback: (Boolean, AMapLocation) -> Unit) {
        // Only a key stored earlier is applied; if none was ever fetched, no key is set here.
        AppSDKConfig.localMapKey?.let { AMapLocationClient.setApiKey(it) }
        val client = AMapLocationClient(context.applicationContext)
        client.setLocationOption(AMapLocationClientOption().setOnceLocation(true))
        // Each call builds its own client; the listener destroys it on the first result, matching
        // the single-fix option.
        client.setLocationListener { location ->
            client.onDestroy()
            // 错误码 0 为成功
            callback(location.errorCode == 0, location)
        }
        client.startLocation()
    }

    /**
     * 在后台线程下载 url 到 file（先写临时文件，完成后替换），listener 在下载线程回调
     */
    fun downLoadFile(url: String, file: File, listener: DownLoadListener) {
        // onStart runs synchronously on the caller's thread, before the request is subscribed.
        listener.onStart()
        NetWorkUtil.getInstance().initRetrofitApi().download(url)
            .subscribeOn(Schedulers.io())
            .subscribe({ body ->
                try {
                    file.parentFile?.mkdirs()
                    val tmp = File(file.path + ".tmp")
                    // The whole body is copied to the temporary file. If the rename onto file
                    // fails, the file is copied over instead and the temporary file is deleted.
                    body.byteStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                    if (!tmp.renameTo(file)) {
                        tmp.copyTo(file, true)
                        tmp.delete()
                    }
                    listener.onSuccess()
                } catch (e: Exception) {
                    listener.onFail("下载失败:${e.message}")
                }
            }, { e -> listener.onFail("下载失败:${e.message}") })
    }

    /**
     * Empty string when PackageUtils returns null.
     */
    fun getVersionName(context: Context): String = PackageUtils.getInstance().getVersionName(context) ?: ""

    /** 设备 id（ANDROID_ID） */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    companion object {
        @JvmField
        val instance = HardwareUtils()
        fun getInstance(): HardwareUtils = instance
    }
}
