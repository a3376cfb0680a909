/*
 * Turns an RxJava Observer of BaseDXResult into four subclass callbacks: onStart on subscribe,
 * onSuccess or onError for each result by its error_code, and onFinish on completion or failure.
 * Stream exceptions become fixed codes 995–999 with Chinese messages. The current NetStateMonitor
 * state is checked before the exception type.
 */
package com.dravozo.aike.network

import android.content.Context
import android.util.Log

import com.dravozo.aike.AKApplication

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

abstract class BaseDXSubscriber<T> : Observer<BaseDXResult<T>> {
    protected abstract fun onStart(d: Disposable)
    protected abstract fun onFinish()
    protected abstract fun onSuccess(code: Int, o: T)

    protected abstract fun onError(code: Int, message: String)
    private val mContext: Context
    protected constructor() {
        // AKApplication.instance must be set before any subscriber is built, or the !! throws.
        mContext = AKApplication.instance!!.applicationContext
    }

    /**
     * 当前网络状态
     */
    private val netStatus: NetStateMonitor.NetState
        get() = NetStateMonitor.getInstance().currentNetState

    override fun onSubscribe(d: Disposable) {
        onStart(d)
    }

    /**
     * A missing error_code counts as failure with code -1. onFinish is not called here; it comes
     * from onComplete.
     */
    override fun onNext(result: BaseDXResult<T>) {
        if (result.error_code == null) {
            onError(-1, "-1")
            return
        }
        if (result.error_code != 0) {
            // Non-zero codes pass the server message through; a missing one is passed as "".
            onError(result.error_code!!, result.message ?: "")
        } else {
            // Only error_code 0 reaches here, and the data passes through unchanged.
            onSuccess(result.error_code!!, result.data)
        }
    }

    override fun onError(e: Throwable) {
        Log.e("HTTP", e.localizedMessage ?: e.toString())
        // Checked first, so a SocketTimeoutException while offline reports 995 rather than 997.
        if (netStatus == NetStateMonitor.NetState.NETWORK_NOT_FIND) {
            onError(CODE_NO_NETWORK, "无网络连接")
        } else if (e is SocketTimeoutException) {
            onError(CODE_SOCKET_TIMEOUT, "网络请求超时，请稍后重试")
        } else if (e is ConnectException || e is HttpException || e is IllegalStateException) {
            onError(CODE_CONNECT, "网络连接有误，请稍后重试")
        } else if (e is UnknownHostException) {
            onError(CODE_UN_KNOWN_HOST, "网络连接地址有误，请稍后重试")
        } else {
            onError(CODE_OTHER_ERROR, "网络连接失败，请稍后重试")
        }
        // No onComplete follows an error, so the request ends here.
        onFinish()
    }

    override fun onComplete() {
        onFinish()
    }

    /**
     * These codes are private, so subclasses only see them as the number passed to onError(Int,
     * String).
     */
    companion object {
        /**
         * 无网络连接
         */
        private const val CODE_NO_NETWORK = 995

        /**
         * 网络的URL地址有问题
         */
        private const val CODE_UN_KNOWN_HOST = 996

        /**
         * 请求超时
         */
        private const val CODE_SOCKET_TIMEOUT = 997

        /**
         * 网络连接有误
         */
        private const val CODE_CONNECT = 998

        /**
         * 其他-网络连接失败
         */
        private const val CODE_OTHER_ERROR = 999
    }
}
