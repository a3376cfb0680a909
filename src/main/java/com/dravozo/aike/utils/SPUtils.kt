/*
 * Reads and writes the private "ak_sp" preferences through appContext; the preferences are fetched
 * again on each access.
 */
package com.dravozo.aike.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 应用级 SharedPreferences 读写
 */
class SPUtils private constructor() {

    private val sp: SharedPreferences
        get() = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * With a non-null default, a missing key returns that default.
     */
    fun getStringSp(key: String, default: String): String? = sp.getString(key, default)

    fun getBoolSp(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    /** 从未保存过的 key 返回 null */
    fun getIntSp(key: String): Int? = if (sp.contains(key)) sp.getInt(key, 0) else null

    fun getLongSp(key: String, default: Long): Long = sp.getLong(key, default)

    /** 保存 String / Int / Long / Boolean / Float，返回是否写入成功 */
    fun saveValue(key: String, value: Any?): Boolean {
        val editor = sp.edit()
        when (value) {
            // null removes the key; other unlisted types are stored as their toString() and read
            // back as strings.
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // commit writes synchronously and returns whether the write succeeded, blocking the
        // calling thread.
        return editor.commit()
    }

    companion object {
        private const val SP_NAME = "ak_sp"
        private val sInstance by lazy { SPUtils() }
        fun getInstance(): SPUtils = sInstance
    }
}
