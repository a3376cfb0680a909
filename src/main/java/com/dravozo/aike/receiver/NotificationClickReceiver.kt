/*
 * Reacts to a tapped push notification. The string extra under PushTypeHandle.KEY_EXTRA is saved
 * to offline preferences, and the intent is passed to PushTypeHandle.parseIntent before branching.
 * The value "logout" logs an app-quit event, sends a logout request, clears user info and opens
 * login. Any other value, null included, is posted on EventBus as NotificationClickData, and the
 * home activity is opened.
 */
package com.dravozo.aike.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.NotificationClickData
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.oneLogin.OneLoginUtil
import com.dravozo.aike.pushutils.PushTypeHandle
import com.dravozo.aike.utils.HandlerUrl
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.webfunc.util.OfflineSPUtils
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * 通用类 android消息推送栏 通知/消息 点击时广播处理
 * 通过接收它来获取连接数据对应的点击事件
 */
class NotificationClickReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val extraData = intent.getStringExtra(PushTypeHandle.KEY_EXTRA)
        Logger.d("通知栏消息点击广播 intent extra data = $extraData")
        OfflineSPUtils.putSPString("i_notification_extra", extraData)
        PushTypeHandle.parseIntent(intent, "NotificationClickReceiver")

        if (extraData == "logout") {
            //退出登录
            HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_APP_OPERATION,
                    HandleLogEntity.EVENT_APPQUIT, "退出登录的通知栏消息点击广播")
            // The request is not awaited: user info is cleared and login opened at once, success
            // is ignored, and only a failure is logged, locally and as an app-quit event.
            NetWorkUtil.instance.initRetrofitCrm().logout()
                    .subscribeOn(Schedulers.io())//请求在IO线程中执行
                    .observeOn(AndroidSchedulers.mainThread())//结果在主线程中处理
                    .subscribe({}) { e ->
                        Logger.d("logout error: $e, message: ${e.message}")
                        HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_APP_OPERATION,
                                HandleLogEntity.EVENT_APPQUIT, "error msg：${e.message}")
                    }
            AppConfig.clearUserInfo()
            OneLoginUtil.getInstance().toLogin(context)
        } else {
            EventBus.getDefault().post(NotificationClickData(extraData))
            HandlerUrl.toHomeActivity(context)
        }

    }
}
