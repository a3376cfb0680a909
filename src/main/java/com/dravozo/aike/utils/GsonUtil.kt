/*
 * Singleton wrapper around one shared Gson instance, for turning objects into JSON and JSON back
 * into a given class.
 */
package com.dravozo.aike.utils

import com.google.gson.Gson

/**
 * Gson 序列化 / 反序列化
 */
class GsonUtil private constructor() {
    private val gson = Gson()

    fun gsonString(any: Any?): String = gson.toJson(any)

    fun <T> gsonToBean(json: String?, cls: Class<T>): T = gson.fromJson(json, cls)

    companion object {
        @JvmField
        val instance = GsonUtil()
        fun getInstance(): GsonUtil = instance
    }
}
