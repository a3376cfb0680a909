/*
 * Supplies one coroutine context that names coroutines and forwards each uncaught exception to
 * every registered listener, in registration order, with a message built from the coroutine name
 * and the exception.
 */
package com.dravozo.aike.lxytool

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName

object CoroutineExceptionHandler {
    @JvmName("commonHandlerOf") fun getCommonHandler() = commonHandler // Kotlin 调用处写作 getCommonHandler()

    val commonHandler by lazy {
        CoroutineName("通用异常处理:") +
                object : AbstractCoroutineContextElement(kotlinx.coroutines.CoroutineExceptionHandler),
                    kotlinx.coroutines.CoroutineExceptionHandler {

                    override fun handleException(context: CoroutineContext, exception: Throwable) {

                        exceptionHandlerList.forEach {
                            // The name is the CoroutineName found in the failing context, printed
                            // as CoroutineName(...), or null if the context has none.
                            it.invoke("${context[CoroutineName]} ：$exception", exception)
                        }
                    }
                }
    }

    private val exceptionHandlerList = ArrayList<((message: String, e: Throwable) -> Unit)>()

    // 添加异常接收者
    fun addExceptionHandlerListener(callback: ((message: String, e: Throwable) -> Unit)) {
        exceptionHandlerList.add(callback)
    }
}
