/*
 * Reads and writes the whitelist as one comma-separated string, stored through SPUtils under
 * key_release_white_list. getWhitelist returns null when nothing is stored, which lets the caller
 * fall back to the default list. refreshWhitelist overwrites the whole string.
 */
package com.dravozo.aike.whitelist.storage

import android.text.TextUtils
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.whitelist.manager.HttpsWhitelist
import com.dravozo.aike.whitelist.manager.Whitelist
import com.orhanobut.logger.Logger

object SPWhitelist {
    fun getWhitelist(): Whitelist<*>? {
        val beginTime=System.currentTimeMillis()
        val whiteString = SPUtils.getInstance().getStringSp("key_release_white_list", "")
        if (TextUtils.isEmpty(whiteString)) {
            Logger.d("缓存白名单为空")
            //加入处理阿里ALY日志(topic:Whitelist \n method:Whitelist)
            HandlePostLog.postLogBaseTopic("Whitelist", "Whitelist", "缓存白名单为空")
            return null
        }
        // Entries are not trimmed, so "a.example, b.example" yields " b.example" with a leading
        // space, which never equals a parsed host.
        val whiteArray = whiteString!!.split(",")
        val httpsWhitelist = HttpsWhitelist()
        for (whiterUrl in whiteArray) {
            httpsWhitelist.addWhiteUrl(whiterUrl)
        }
        Logger.d("解析缓存白名单耗时:"+(System.currentTimeMillis()-beginTime))
        return httpsWhitelist
    }

    fun refreshWhitelist(whitelist: String) {
        Logger.d("更新本地白名单$whitelist")
        //加入处理阿里ALY日志(topic:Whitelist \n method:Whitelist)
        HandlePostLog.postLogBaseTopic("Whitelist", "Whitelist", "更新本地白名单$whitelist")
        SPUtils.getInstance().saveValue("key_release_white_list", whitelist)
    }
}
