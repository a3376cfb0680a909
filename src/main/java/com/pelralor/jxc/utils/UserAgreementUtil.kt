/*
 * Builds a two-line consent sentence whose two bracketed document titles are tappable, and decides
 * from a stored number whether the consent dialog should appear again. Tapping either title opens
 * DisclaimerActivity with the matching page address in the "url" extra. The dialog check compares
 * a stored int against a code derived from the current version name.
 */
package com.pelralor.jxc.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.dravozo.aike.activity.DisclaimerActivity
import com.dravozo.aike.utils.PackageUtils
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.utils.getVersionCode

/**
 * Callers share one instance through the companion object.
 */
class UserAgreementUtil {
    companion object {
        val instance = SingletonHolder.holder
        /**
         * Java callers see this accessor under the name instanceOf.
         */
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }

    private object SingletonHolder {
        val holder = UserAgreementUtil()
    }

    fun setUserAgreement(context: Context, textView: TextView) {
        //设置隐私政策文字
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setLines(2)
        val spanableInfo = SpannableString("我已认真阅读并同意《服务条款》和《隐私政策》")
        val startPrivacy = spanableInfo.indexOf("《隐私政策》", 0, false)
        // For the fixed text, the Terms title starts at 9 and the Privacy title starts at 16.
        val startAgreement = spanableInfo.indexOf("《服务条款》", 0, false)
        val privacyClick: View.OnClickListener =
            View.OnClickListener {
                val intent = Intent(context, DisclaimerActivity::class.java)
                intent.putExtra(
                    "url",
                    "https://static.vendor.example/user-agreement/Privacy-Policy-Application.html"
                )

                context.startActivity(intent)
            }
        val agreementClick: View.OnClickListener =
            View.OnClickListener {
                val intent = Intent(context, DisclaimerActivity::class.java)
                intent.putExtra("url", "https://static.vendor.example/user-agreement/Terms-of-Service.html")

                context.startActivity(intent)
            }
        // Six is the length of each title including its brackets, so the spans cover 9–15 and
        // 16–22 of the 22 characters.
        spanableInfo.setSpan(Clickable(privacyClick), startPrivacy, startPrivacy + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanableInfo.setSpan(Clickable(agreementClick), startAgreement, startAgreement + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.setText(spanableInfo)
    }

    /**
     * 判断是否需要显示隐私政策弹窗
     */
    fun isShowAgreementDialog(context: Context): Boolean {
        val userProtocol = SPUtils.getInstance().getIntSp("key_is_consent_agreement")    //隐私协议
        val version = PackageUtils.getInstance().getVersionName(context)
        var versionCode = 0
        if (version != null) {
            versionCode = version.getVersionCode()  //app版本号
        }
        // Shows when nothing is stored or the app is newer. For example, stored 5 and current 6
        // gives true, while stored 6 and current 6 gives false.
        return userProtocol == null || versionCode > userProtocol

    }

    fun getNewVersion(context: Context): Int {
        val version = PackageUtils.getInstance().getVersionName(context)
        // Stays 0 when the version name is null.
        var versionCode = 0
        if (version != null) {
            versionCode = version.getVersionCode()  //app版本号
        }
        return versionCode
    }

    /**
     * Each click goes to the given listener, and updateDrawState draws the span in a fixed colour
     * with no underline.
     */
    class Clickable(private val mListener: View.OnClickListener) : ClickableSpan(), View.OnClickListener {
        override fun onClick(v: View) {
            mListener.onClick(v)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#FF9052")
            ds.isUnderlineText = false
        }
    }
}
