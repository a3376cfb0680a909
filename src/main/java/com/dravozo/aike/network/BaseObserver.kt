/*
 * Turns a raw ResponseBody stream into four callbacks. onStart runs on subscribe. onSuccess
 * receives the text and the parsed value, onError receives a code and a message, and onFinish ends
 * the request. A read or parse failure, and a transport failure, each call onError and then
 * onFinish. After onSuccess, onFinish comes from onComplete.
 */
package com.dravozo.aike.network

import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

/**
 * 读原始响应体：onSuccess 得到响应文本和按 clazz 解析出的对象（clazz 是 ResponseBody 时即为响应体本身）。
 * 读取或解析失败调 onError(-1, 原因)；传输失败同 BaseSubscriber 的本地错误码。
 */
abstract class BaseObserver<T>(private val clazz: Class<*>) : Observer<ResponseBody> {
    abstract fun onStart(d: Disposable)
    abstract fun onSuccess(responseStr: String, responseBean: T)
    abstract fun onError(code: Int, message: String)
    abstract fun onFinish()

    override fun onSubscribe(d: Disposable) {
        onStart(d)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onNext(body: ResponseBody) {
        val text: String
        val bean: T
        try {
            // string() consumes the body, so a ResponseBody result is rebuilt from the text that
            // was read.
            text = body.string()
            bean = (if (ResponseBody::class.java.isAssignableFrom(clazz)) ResponseBody.create(body.contentType(), text)
                    else Gson().fromJson(text, clazz)) as T
        } catch (e: Exception) {
            // onSuccess is skipped, and onFinish is called directly after the error.
            onError(-1, e.toString())
            onFinish()
            return
        }
        onSuccess(text, bean)
    }

    override fun onError(e: Throwable) {
        // 与 BaseSubscriber 相同的本地错误码
        object : BaseSubscriber<Any>() {
            override fun onStart(d: Disposable) {}
            override fun onFinish() {}
            override fun onSuccess(code: Int, response: Any?) {}
            override fun onError(code: Int, message: String) {
                this@BaseObserver.onError(code, message)
            }
        }.onError(e)
        onFinish()
    }

    override fun onComplete() {
        onFinish()
    }
}
