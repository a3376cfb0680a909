/*
 * Loads the home-page resources bundled under the app's offline assets folder into a map from file
 * name to bytes, kept in listing order.
 */
package com.dravozo.aike.webfunc.homelist

import android.content.Context
import com.dravozo.aike.webfunc.homelist.base.BaseHomeList
import com.orhanobut.logger.Logger

class AssetsHomeList : BaseHomeList() {
    override fun getHomeList(context: Context): Map<String, ByteArray>? {
        Logger.d("cache:Assets中获取首页加载列表")
        val listFiles = context.assets.list("offline")
        val resList: MutableMap<String, ByteArray> = LinkedHashMap()
        listFiles?.forEach {
            // Only these three extensions are kept, so an .html file is skipped; a file that fails
            // to open or read is logged and left out of the map.
            if (it.endsWith(".js") || it.endsWith(".css") || it.endsWith(".png")) {
                try {
                    val inputStream = context.assets.open("offline/$it")
                    resList[it] = inputStream.use { stream -> stream.readBytes() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return resList
    }
}
