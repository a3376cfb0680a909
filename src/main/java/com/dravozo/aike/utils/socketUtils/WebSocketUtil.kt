/*
 * Wraps one OkHttp WebSocket to url. It forwards open, text-message, close and failure events to
 * the optional listener and keeps isConnected up to date. On failure it asks WebSocketConfig
 * whether to keep trying and, if so, reconnects at once. Each connect replaces the socket field.
 */
package com.dravozo.aike.utils.socketUtils

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * 长连接：断开后由 reConnection() 重连，closeConnect() 主动关闭
 */
class WebSocketUtil(private val url: String, private val listener: WebSocketListener? = null) {
    private val client = OkHttpClient()
    private var socket: WebSocket? = null

    @Volatile
    var isConnected = false
        private set

    fun connect() {
        // Each call opens a new socket with a new inner listener. Binary messages and onClosing
        // are not overridden here, so they do not reach the listener.
        socket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                isConnected = true
                listener?.onOpen(webSocket, response)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                listener?.onMessage(webSocket, text)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                isConnected = false
                listener?.onClosed(webSocket, code, reason)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                isConnected = false
                listener?.onFailure(webSocket, t, response)
                // 连续失败次数未到上限时重连
                if (WebSocketConfig.connectionFailContinue()) reConnection()
            }
        })
    }

    /** 检测是否断开，断开则重新连接 */
    fun reConnection() {
        if (!isConnected) {
            // cancel drops the old socket at once, without a close handshake, before connect opens
            // a new one.
            socket?.cancel()
            connect()
        }
    }

    fun closeConnect() {
        // 1000 is the WebSocket normal-closure code. Clearing socket means a later reConnection
        // starts from a fresh connect.
        socket?.close(1000, "close")
        socket = null
        isConnected = false
    }
}
