/*
 * Returns the UMENG_CHANNEL value from the app's manifest meta-data as a string. It falls back to
 * "dravozo" when the value is missing, empty, not positive or cannot be read.
 */
package com.dravozo.aike.utils

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import com.dravozo.aike.AKApplication

class ChannelUtils {
    companion object {
        fun getChannel(): String {
            var channelStr = "dravozo"
            try {
                val appInfo: ApplicationInfo = AKApplication.instance.applicationContext.packageManager
                        .getApplicationInfo(AKApplication.instance.applicationContext.packageName, PackageManager.GET_META_DATA)
                // A numeric meta-data value is stored as an Int, so getString gives null and
                // getInt is tried instead, e.g. 5 becomes "5" while 0 gives the default.
                channelStr = if (appInfo.metaData.getString("UMENG_CHANNEL")==null) {
                    try {
                        val channelInt: Int = appInfo.metaData.getInt("UMENG_CHANNEL")
                        if (channelInt > 0) {
                            channelInt.toString()
                        } else {
                            "dravozo"
                        }
                    } catch (ex: Exception) {
                        "dravozo"
                    }
                } else {
                    appInfo.metaData.getString("UMENG_CHANNEL")
                }
                // An empty string value also falls through to the default.
                if (!TextUtils.isEmpty(channelStr)) {
                    return channelStr
                }
            } catch (e: RuntimeException) {
            }
            return "dravozo"
        }
    }
}
