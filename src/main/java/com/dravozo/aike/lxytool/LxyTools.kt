/*
 * Small helpers for emptiness and regex checks, number normalising, toasts, dialling and SIM
 * counting. Several come as a top-level function plus an extension with its own @JvmName;
 * otherwise pairs such as toast(String) and String.toast() would compile to the same JVM method.
 * Dialling goes through String.callPhone, which setCallForwarding also uses to dial its code.
 * checkSimNum asks for READ_PHONE_STATE and reports through its callback once the request
 * resolves.
 */
package com.dravozo.aike.lxytool

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telecom.TelecomManager
import android.telephony.SubscriptionManager
import com.dravozo.aike.lxytool.enums.MobileOperatorsType
import java.util.regex.Pattern

/** null、空白字符串、空集合为空 */
fun empty(value: Any?): Boolean = when (value) {
    // Strings are judged after trimming, so "  " counts as empty. Any other type, arrays included,
    // is never empty.
    null -> true
    is CharSequence -> value.trim().isEmpty()
    is Collection<*> -> value.isEmpty()
    is Map<*, *> -> value.isEmpty()
    else -> false
}

@JvmName("emptyText")
fun String?.empty(): Boolean = empty(this as Any?)

fun toast(msg: String) = com.dravozo.aike.utils.toast(msg)

@JvmName("toastText")
fun String.toast() = com.dravozo.aike.utils.toast(this)

/** 正则校验，null 不通过 */
fun regExpVerification(value: String?, pattern: String): Boolean =
    value != null && Pattern.matches(pattern, value)

/** 同一天（两个日期字符串相同） */
fun isSame(last: String?, now: String): Boolean = last == now

/**
 * 号码规整：去掉空格、横线、括号（含全角）和 +86 / 0086 前缀
 */
fun formatSUHB(number: String): String =
    number.replace(Regex("[\\s\\-()（）]"), "").replace(Regex("^(\\+86|0086)"), "")

/**
 * Separators are removed before the prefix check, so "+86 123-45" becomes "+8612345" and then
 * "12345".
 */
@JvmName("formatSUHBText")
fun String.formatSUHB(): String = formatSUHB(this)

/** 拨打电话 */
fun callPhone(number: String, context: Context) = number.callPhone(context)

/**
 * 拨打电话；sim 为卡槽(0/1)，小于 0 时由系统选卡
 */
@SuppressLint("MissingPermission")
@JvmName("callPhoneBySim")
fun String.callPhone(context: Context, sim: Int = -1) {
    // Uri.encode turns # into %23, so a trailing # in a forwarding code is dialled instead of
    // being read as a URI fragment.
    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(this)))
    // Needed because context need not be an Activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    // Choosing a slot needs TelecomManager from API M. Below that, or with sim < 0, the system
    // picks the card.
    if (sim >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        try {
            val telecom = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            // sim indexes the call-capable accounts in their listed order. An index past the end
            // adds nothing, so sim 1 with one account leaves the choice to the system.
            telecom.callCapablePhoneAccounts.getOrNull(sim)?.let {
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, it)
            }
        } catch (e: SecurityException) {
            // 没有读取电话状态权限时由系统选卡
        }
    }
    context.startActivity(intent)
}

/**
 * 设置无条件呼叫转移到 number：电信 *72号码，移动/联通 **21*号码#
 */
fun setCallForwarding(number: String, context: Context, sim: Int, operatorType: Int) {
    // For example, number 123 gives *72123 for the telecom type and **21*123# for any other type.
    val code = if (operatorType == MobileOperatorsType.CHINA_TELECOM_TYPE.type) "*72$number" else "**21*$number#"
    code.callPhone(context, sim)
}

/**
 * 可用 SIM 卡数量（需读取电话状态权限，未授权为 0）
 * @param tip 未授权时是否提示
 */
@SuppressLint("MissingPermission")
fun checkSimNum(context: Context, tip: Boolean, callback: (Int) -> Unit) {
    // A refusal reports 0, the same as having no SIM, so callers cannot tell the two apart.
    PermissionUtils.checkPermissions(context, arrayOf(Manifest.permission.READ_PHONE_STATE)) { granted ->
        if (granted) {
            val sm = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            // Counts active subscriptions only.
            callback(sm.activeSubscriptionInfoCount)
        } else {
            if (tip) toast("请开启读取电话状态权限")
            callback(0)
        }
    }
}

@JvmName("checkSimNumOf")
fun Context.checkSimNum(tip: Boolean, callback: (Int) -> Unit) = checkSimNum(this, tip, callback)
