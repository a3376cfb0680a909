/*
 * Asks the server whether the current user has set an outbound app, at most once per five seconds,
 * and keeps the last answer in preferences. Calls inside that window get the stored flag through
 * onSuccess at once. Otherwise the request runs on the io scheduler, and both callbacks fire on
 * the main thread after the result is logged.
 */
package com.dravozo.aike.utils.socketUtils

import android.util.Log
import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.network.NetWorkUtil
import com.dravozo.aike.utils.DateUtils
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.network.BaseSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WSUtil {
    companion object {
        /**
         * Epoch millis of the last request actually sent; it is zero until then, so the first call
         * always reaches the server.
         */
        var requestTime = 0L

        val localIsSetOutboundApp: Boolean?
            get() = SPUtils.getInstance().getBoolSp("isSetOutboundApp", false)

        fun getIsSetOutboundApp(onSuccess: (Boolean?) -> Unit, onError:(errorId: Int, message: String) -> Unit){
            // 当前毫秒时间
            val mills = DateUtils.getInstance().nowMills
            // Whole seconds by integer division: 4999 ms gives 4 and is throttled, while 5000 ms
            // gives 5 and goes through.
            val diff = (mills - requestTime) / 1000
            if (diff < 5) {
                Log.d("", "getIsSetOutboundApp 调用频繁")
                onSuccess.invoke(localIsSetOutboundApp)
                return
            }
            // Stamped before the response arrives, so even a failed request makes calls in the
            // next five seconds return the cached value.
            requestTime = mills
            NetWorkUtil.getInstance().initRetrofitXiaoHao().isSetOutboundApp(AppConfig.userId.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: BaseSubscriber<Boolean>() {
                    override fun onStart(d: Disposable) {}

                    override fun onSuccess(code: Int, response: Boolean?) {
                        HandlePostLog.postLogBaseTopic("isSetOutboundApp", "", "userId：${AppConfig.userId},response：${response}")
                        // A null response is stored as false, while the callback still receives
                        // null.
                        if (response == true) SPUtils.getInstance().saveValue("isSetOutboundApp", true)
                        else SPUtils.getInstance().saveValue("isSetOutboundApp", false)
                        // 回调
                        onSuccess.invoke(response)
                    }

                    override fun onError(code: Int, message: String) {
                        HandlePostLog.postLogBaseTopic("isSetOutboundAppFail", "", "userId：${AppConfig.userId},message：${message},code：${code}")
                        onError.invoke(code, message)
                    }

                    override fun onFinish() {}
                })
        }
    }
}
