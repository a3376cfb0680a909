/*
 * Stores a newline-separated list of resource file names in shared preferences and later turns it
 * back into a map from name to file bytes. updateHomeList has to store a non-empty list first;
 * until then getHomeList returns null.
 */
package com.dravozo.aike.webfunc.homelist

import android.content.Context
import android.text.TextUtils
import com.dravozo.aike.webfunc.cache.loadtype.base.BaseLoad
import com.dravozo.aike.webfunc.homelist.base.BaseHomeList
import com.dravozo.aike.webfunc.res.FileRes
import com.dravozo.aike.webfunc.util.OfflineSPUtils
import com.orhanobut.logger.Logger

class SpHomeList : BaseHomeList() {
    companion object {
        private const val SP_HOME_LIST_KEY = "SP_HOME_LIST_KEY"
        /**
         * Each non-empty entry is reduced through BaseLoad.getFileName and written with a trailing
         * newline, entries whose name comes out empty are dropped, and the result overwrites the
         * previously stored list.
         */
        fun updateHomeList(homeList: Set<String>) {
            var homeListStr: String = ""
            homeList.forEach {
                if (!TextUtils.isEmpty(it)) {
                    val fileName = BaseLoad.getFileName(it)
                    if (!TextUtils.isEmpty(fileName)) {
                        homeListStr += fileName + "\n"
                    }
                }
            }
            Logger.d("cache:更新首页加载列表：${homeListStr}")
            OfflineSPUtils.putSPString(SP_HOME_LIST_KEY, homeListStr)
        }
    }

    override fun getHomeList(context: Context): Map<String, ByteArray>? {
        val homeListStr = OfflineSPUtils.getSPString(SP_HOME_LIST_KEY, "")
        if (TextUtils.isEmpty(homeListStr)) return null
        Logger.d("cache:Sp中获取首页加载列表")
        val resList: MutableMap<String, ByteArray> = LinkedHashMap()
        // The trailing newline leaves an empty last element, which the isEmpty check skips; names
        // whose bytes come back null, or whose load throws, are left out.
        homeListStr.split("\n").forEach {
            try {
                if (!TextUtils.isEmpty(it)) {
                    val fileBytes = FileRes.loadFileByte(context, it)
                    if (null != fileBytes) {
                        resList[it] = fileBytes
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return resList
    }
}
