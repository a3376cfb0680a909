/*
 * Stores offline-cache strings and flags in the private preferences file ak_offline_sp. Each read
 * and write fetches the preferences again through the sp getter. That getter uses the context from
 * initContext, or appContext until initContext has run.
 */
package com.dravozo.aike.webfunc.util

import android.content.Context
import android.content.SharedPreferences
import com.dravozo.aike.utils.appContext

/**
 * 离线缓存状态（首页列表、解压标记、通知点击数据）单独存放的 SharedPreferences。
 * initContext 之前（它在协程里才被调用）也可用：此时取当前进程的 Application。
 */
object OfflineSPUtils {
    private const val SP_NAME = "ak_offline_sp"

    private var context: Context? = null

    fun initContext(context: Context) {
        this.context = context.applicationContext
    }

    private val sp: SharedPreferences
        get() = (context ?: appContext).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun putSPString(key: String, value: String?) {
        // apply writes to disk in the background, but a later get in the same process already sees
        // the new value.
        sp.edit().putString(key, value).apply()
    }

    /**
     * The default is returned when the key is absent, including after putSPString(key, null),
     * which removes the key.
     */
    fun getSPString(key: String, default: String): String = sp.getString(key, default) ?: default

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)
}
