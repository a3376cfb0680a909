/*
 * Clears the app badge and then calls initBadgeNumber on the CRM Retrofit instance, running the
 * call on the IO scheduler and its callbacks on the main thread.
 */
package com.dravozo.aike.utils

import android.content.Context
import com.dravozo.aike.badge.badgeimpl.base.BaseBadge
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object InitBadgeNumberUtil {
    fun init(context: Context) {
        // Not logged in: nothing to sync
        if (AppConfig.currentLoginType == "") {
            return
        }
        // Clearing happens before the request and whatever its outcome; the empty success handler
        // leaves the response unused.
        BaseBadge.cleanBadge(context)
        NetWorkUtil.getInstance().initRetrofitCrm().initBadgeNumber()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, { e ->
                    Logger.d("verificationCode error: $e, message: ${e.message}")
                    // Errors are logged and posted under the app-operation topic with the app-quit
                    // event.
                    HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_APP_OPERATION, HandleLogEntity.EVENT_APPQUIT, "error msg：${e.message}")
                })
    }
}
