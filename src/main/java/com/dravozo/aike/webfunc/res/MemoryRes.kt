/*
 * Serves file bytes from an in-memory map that init fills once in the background from a home list,
 * and sets FileRes's unzipped flag.
 */
package com.dravozo.aike.webfunc.res

import android.content.Context

import com.dravozo.aike.lxytool.CoroutineExceptionHandler
import com.dravozo.aike.webfunc.homelist.AssetsHomeList
import com.dravozo.aike.webfunc.homelist.SpHomeList
import com.dravozo.aike.webfunc.res.base.BaseRes
import com.dravozo.aike.webfunc.util.OfflineSPUtils
import com.orhanobut.logger.Logger

import java.util.Collections

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object MemoryRes : BaseRes() {

    /**
     * Keyed by file name and filled in the background by init while the WebView reads it, so it is
     * synchronized.
     */
    private val preloadMap: MutableMap<String, ByteArray?> = Collections.synchronizedMap(LinkedHashMap())

    fun init(context: Context){
        GlobalScope.launch(CoroutineExceptionHandler.commonHandler) {
            OfflineSPUtils.initContext(context)
            // SpHomeList's result is preferred. AssetsHomeList is used only when it returns null,
            // and nothing is added if both return null.
            preloadMap += SpHomeList().getHomeList(context)?:AssetsHomeList().getHomeList(context) ?: emptyMap()
            if (!FileRes.haveUnZip()){
                FileRes.unZipTo(context)
            }
        }
    }

    fun haveExist() {

    }

    override fun loadFileByte(context: Context, fileName: String): ByteArray? {
        // Lookups made before init finishes miss and return null.
        if (preloadMap.containsKey(fileName)) {
            Logger.d("cache:从内存获取$fileName")
            return preloadMap[fileName]
        }
        return null
    }
}
