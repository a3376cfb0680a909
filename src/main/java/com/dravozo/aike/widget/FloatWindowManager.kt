/*
 * For each incoming call, showFloatBox first builds an incoming SalesDynamicsModel and hands it to
 * HandlerCall, whatever the pop-up settings. After that, if screen pop-up is on and overlays are
 * allowed, it queries CRM for the number on an IO thread. Back on the main thread it shows a
 * single overlay TextView. floatView holds the overlay on screen, so a new one replaces it and
 * dismiss removes it.
 */
package com.dravozo.aike.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.ResponseFloatInfo
import com.dravozo.aike.network.BaseSubscriber
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.utils.recordingUtils.HandlerCall
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/**
 * 来电浮窗：为呼入电话在 CRM 建通话记录；来电弹屏开启且有悬浮窗权限时，按号码查 CRM 并在浮窗显示对方（点击关闭）
 */
class FloatWindowManager private constructor() {

    /**
     * At most one overlay exists at a time: show calls dismiss before adding a new one.
     */
    private var floatView: TextView? = null

    /**
     * @param phone 来电号码
     * @param onCreateDialLog CRM 通话记录建好后回调（itemId 已填）
     * @param start 通话开始时间
     */
    fun showFloatBox(phone: String, onCreateDialLog: (SalesDynamicsModel) -> Unit, start: Long) {
        val model = SalesDynamicsModel().apply {
            // A fresh UUID on every call, so two calls from the same number create two separate
            // records.
            callId = UUID.randomUUID().toString()
            phoneNumber = phone
            dialType = "incoming"
            createTime = start
        }
        HandlerCall().handlerCreateIncomingCallModel(model, onCreateDialLog)

        val context = InitContentProvider.application
        // Below Android 6.0 there is no runtime overlay check, so only the pop-up setting matters
        // there.
        if (!AppConfig.screenPopUpState || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) return
        NetWorkUtil.instance.initRetrofitCrm()
            .getFloatInfo(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<ResponseFloatInfo>() {
                override fun onStart(d: Disposable) {}
                override fun onFinish() {}
                override fun onSuccess(code: Int, response: ResponseFloatInfo?) {
                    // No response, or no entity_name, means no match, and nothing is shown.
                    val name = response?.entity_name ?: return
                    // A null customer_name is skipped. For example, entity ABC with no customer
                    // name gives two lines: ABC, then the phone number.
                    show(context, listOfNotNull(name, response.customer_name, phone).joinToString("\n"))
                }

                override fun onError(code: Int, message: String) {
                    LogUtil.d("来电浮窗查询失败:$code,$message,$phone")
                }
            })
    }

    private fun show(context: Context, text: String) {
        dismiss()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = TextView(context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#CC333333"))
            // Padding is given in raw pixels, not dp.
            setPadding(32, 24, 32, 24)
            setOnClickListener { dismiss() }
        }
        // Android 8.0 and later need TYPE_APPLICATION_OVERLAY for app overlays, so TYPE_PHONE is
        // used only below that. FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL }
        // The view uses the application context from InitContentProvider, so the overlay is not
        // tied to any activity.
        wm.addView(view, params)
        floatView = view
    }

    /** 关闭浮窗 */
    fun dismiss() {
        val view = floatView ?: return
        // Cleared before removeView, so a second dismiss returns early.
        floatView = null
        (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
    }

    companion object {
        /**
         * Created on first use; SYNCHRONIZED makes concurrent first calls share one instance.
         */
        val instance: FloatWindowManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FloatWindowManager() }
        /**
         * The instance property already produces a JVM getter named getInstance(). The JVM name
         * instanceOf avoids that clash, and Java reaches this function as Companion.instanceOf().
         */
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }
}
