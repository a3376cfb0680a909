/*
 * Network observer that ignores successful ResponseBody results and logs errors through Logger. It
 * keeps the Disposable given in onStart so that onFinish can dispose of it.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.network.BaseObserver
import com.orhanobut.logger.Logger

import io.reactivex.disposables.Disposable

import okhttp3.ResponseBody

class RegisterUserDeviceObserver(clazz: Class<*>) : BaseObserver<ResponseBody>(clazz) {
    var disposable: Disposable? = null
    override fun onSuccess(responseStr: String, responseBean: ResponseBody) {
    }

    override fun onStart(d: Disposable) {
        disposable = d
    }

    override fun onError(code: Int, message: String) {
        Logger.e("error: $message")
    }

    override fun onFinish() {
        disposable?.dispose()
    }
}
