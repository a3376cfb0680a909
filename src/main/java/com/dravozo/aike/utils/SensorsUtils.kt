/*
 * Starts the Sensors Analytics SDK and reports through its shared instance. init starts it with
 * the Application, pushSAProfile ties the logged-in user to it, and setTrack sends single-property
 * events. SDK exceptions in the last two are logged rather than thrown.
 */
package com.dravozo.aike.utils

import android.app.Application
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.network.NetWorkConfig
import com.orhanobut.logger.Logger
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * 神策统计
 */
object SensorsUtils {

    /** 数据接收地址 */
    private val SERVER_URL get() = NetWorkConfig.url("https://sa.demo-core.example/sa?project=default")

    fun init(application: Application) {
        // Auto-tracking covers only app start and app end; other events come from setTrack.
        val options = SAConfigOptions(SERVER_URL)
            .setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START or SensorsAnalyticsAutoTrackEventType.APP_END)
        SensorsDataAPI.startWithConfigOptions(application, options)
    }

    /**
     * 把登录用户关联到神策（login + 用户属性）；没有登录用户或 SDK 出错时 callback(false)
     */
    fun pushSAProfile(callback: (Boolean) -> Unit) {
        val user = AppConfig.userInfo
        // An id of 0 is treated like no logged-in user.
        if (user == null || user.id == 0L) {
            callback(false)
            return
        }
        val ok = try {
            val api = SensorsDataAPI.sharedInstance()
            api.login(user.id.toString())
            // A null name or organization name is sent as an empty string; organization_id is sent
            // as it is.
            api.profileSet(JSONObject().put("name", user.name ?: "").put("organization_id", user.organization_id)
                .put("organization_name", user.organization_name ?: ""))
            true
        } catch (e: Exception) {
            Logger.e("神策用户属性设置失败:${e.message}")
            false
        }
        callback(ok)
    }

    /** 上报事件，key 不为空时带上这一个属性 */
    fun setTrack(eventName: String, key: String?, value: Any?) {
        try {
            // A null key sends the event with no properties; otherwise value is put as given.
            SensorsDataAPI.sharedInstance().track(eventName, if (key == null) null else JSONObject().put(key, value))
        } catch (e: Exception) {
            Logger.e("神策事件上报失败:${e.message}")
        }
    }
}
