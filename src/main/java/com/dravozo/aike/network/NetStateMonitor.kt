/*
 * Classifies the current connection from ConnectivityManager's active network info. After
 * observe() runs, it re-reads the connection on each connectivity broadcast and posts a
 * NetWorkStateEvent only when the result differs from lastState. The context is the process's
 * current Application, found by reflection. A single lazily created instance holds lastState.
 */
package com.dravozo.aike.network

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.dravozo.aike.entity.NetWorkStateEvent
import org.greenrobot.eventbus.EventBus

/**
 * 网络状态：currentNetState 每次读取当前连接；observe() 之后每次变化都发出 NetWorkStateEvent（EventBus）。
 */
class NetStateMonitor private constructor() {

    enum class NetState { NETWORK_NOT_FIND, NETWORK_WIFI, NETWORK_2G, NETWORK_3G, NETWORK_4G, NETWORK_5G, NETWORK_UNKNOWN }

    private var lastState: NetState? = null

    /** 当前网络状态 */
    val currentNetState: NetState
        @SuppressLint("MissingPermission")
        get() {
            val cm = app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            // A missing active network and one that is still connecting both give
            // NETWORK_NOT_FIND.
            if (info == null || !info.isConnected) return NetState.NETWORK_NOT_FIND
            if (info.type == ConnectivityManager.TYPE_WIFI) return NetState.NETWORK_WIFI
            if (info.type != ConnectivityManager.TYPE_MOBILE) return NetState.NETWORK_UNKNOWN
            // Mobile subtypes not listed here fall to NETWORK_3G. For example, EDGE gives 2G, LTE
            // gives 4G and NR gives 5G, while HSPA or an unknown subtype gives 3G.
            return when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> NetState.NETWORK_2G
                TelephonyManager.NETWORK_TYPE_LTE -> NetState.NETWORK_4G
                TelephonyManager.NETWORK_TYPE_NR -> NetState.NETWORK_5G
                else -> NetState.NETWORK_3G
            }
        }

    /** 监听网络变化，状态改变时发出 NetWorkStateEvent */
    fun observe() {
        // Seeding lastState before registering means the first broadcast posts nothing unless the
        // state really changed.
        lastState = currentNetState
        @Suppress("DEPRECATION")
        app().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val state = currentNetState
                // Moving between LTE cells reads NETWORK_4G each time and posts nothing, while
                // going from Wi-Fi to LTE posts once.
                if (state != lastState) {
                    lastState = state
                    EventBus.getDefault().post(NetWorkStateEvent(state))
                }
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /** 应用的 Context（由系统的 ActivityThread 取得，不依赖 Application 子类是否已初始化） */
    private fun app(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    companion object {
        private val monitor: NetStateMonitor by lazy { NetStateMonitor() }

        @JvmStatic
        fun getInstance(): NetStateMonitor = monitor
    }
}
