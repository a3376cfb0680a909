/*
 * Fetches a JSON config from the server, takes its "amap_key", stores it in preferences and sets
 * it on the AMap location SDK. localMapKey reads the stored value back, which lets
 * HardwareUtils.getLocation reapply it before each location request.
 */
package com.dravozo.aike.utils

import com.amap.api.location.AMapLocationClient
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.network.NetWorkUtil
import com.google.gson.JsonParser
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 三方 SDK 配置：从服务端取高德 key，保存在本地并设给定位 SDK
 */
object AppSDKConfig {
    private const val KEY_MAP_KEY = "key_sdk_amap_key"

    /** 三方 SDK 配置（JSON：{"amap_key": "..."}） */
    private val SDK_CONFIG_URL get() = NetWorkConfig.url("https://static.demo-core.example/app/sdk/android.json")

    /** 本地保存的高德 key，从未取到时为 null */
    val localMapKey: String?
        get() = SPUtils.getInstance().getStringSp(KEY_MAP_KEY, "")?.takeIf { it.isNotEmpty() }

    /**
     * 取 SDK 配置；取到的 key 保存并立即设给定位 SDK。callback(是否取到)，在主线程
     */
    fun getAppSDKConfig(callback: ((Boolean) -> Unit)?) {
        // The download and the JSON parsing in map both run on an IO thread. A missing "amap_key"
        // becomes "", which is reported as not fetched. A body that isn't a JSON object throws
        // inside map and lands in the error branch.
        NetWorkUtil.getInstance().initRetrofitApi().download(SDK_CONFIG_URL)
            .subscribeOn(Schedulers.io())
            .map { body -> JsonParser.parseString(body.string()).asJsonObject.get("amap_key")?.asString ?: "" }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ key ->
                if (key.isNotEmpty()) {
                    SPUtils.getInstance().saveValue(KEY_MAP_KEY, key)
                    AMapLocationClient.setApiKey(key)
                }
                callback?.invoke(key.isNotEmpty())
            }, { e ->
                Logger.e("获取SDK配置失败:${e.message}")
                callback?.invoke(false)
            })
    }
}
