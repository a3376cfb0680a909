/*
 * Forwards to the shared utils.GsonUtil instance, so both produce the same JSON.
 */
package com.dravozo.aike.lxytool

/** 交给 utils.GsonUtil */
object GsonUtil {
    fun gsonString(any: Any?): String = com.dravozo.aike.utils.GsonUtil.instance.gsonString(any)
}
