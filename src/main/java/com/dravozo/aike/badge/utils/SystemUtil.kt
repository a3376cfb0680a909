/*
 * Reads locale, build and telephony values. Most results are lowercased with the default locale.
 * The brand is lowercased with English instead, so it matches fixed lowercase strings under any
 * locale.
 */
package com.dravozo.aike.badge.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale

object SystemUtil {
    fun getSystemLanguage(): String{
        return Locale.getDefault().language.lowercase(Locale.getDefault());
    }

    fun getSystemLanguageList(): Array<Locale>{
        return Locale.getAvailableLocales();
    }

    fun getSystemVersion(): String{
        return Build.VERSION.RELEASE.lowercase(Locale.getDefault());
    }

    fun getSystemModel(): String{
        return Build.MODEL.lowercase(Locale.getDefault());
    }

    fun getDeviceBrand(): String{
        return Build.BRAND.lowercase(Locale.ENGLISH);
    }

    fun getIMEI(ctx:Context):String? {
        return  (ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)?.deviceId;
    }
}
