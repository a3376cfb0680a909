/*
 * Fetches the remote whitelist on a new background thread, decrypts it, stores it for the next
 * start and passes the parsed list to the caller's callback. The callback runs on that background
 * thread, and only after a 200 response with a non-empty body. On any other status, an empty body
 * or an exception, nothing is called and the error is only printed. The stream and the connection
 * are closed in the finally block in every case.
 */
package com.dravozo.aike.whitelist.storage

import android.text.TextUtils
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.utils.DateUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.whitelist.manager.HttpsWhitelist
import com.dravozo.aike.whitelist.manager.Whitelist
import com.dravozo.aike.whitelist.util.Aes
import com.orhanobut.logger.Logger
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object HttpWhitelist {
    fun getWhitelist(success: (Whitelist<*>) -> Unit) {

        Thread(Runnable {
            var inputStream: InputStream? = null
            var conn: HttpURLConnection? = null
            try {
                val httpUrl =
                    URL(NetWorkConfig.url("https://static.demo-core.example/app/wv-white.txt"))
                conn = httpUrl.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                // Asks the server not to compress the response body.
                conn.setRequestProperty("Accept-Encoding", "identity")
                // Reads time out after 5 s and connecting after 10 s; a timeout throws and ends in
                // the catch below.
                conn.readTimeout = 5 * 1000
                conn.connectTimeout = 10 * 1000

                //连接
                if (conn.responseCode == 200) {
                    //得到输入流
                    inputStream = conn.inputStream
                    //获取响应字符串
                    val responseStr = getStringFromInputStream(inputStream)
                    if (!TextUtils.isEmpty(responseStr)) {

                        success(
                            parseResponse(
                                "https://static.demo-core.example/app/wv-white.txt",
                                responseStr
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                inputStream?.close()
                conn?.disconnect()
            }
        }).start()
    }

    private fun parseResponse(url: String, response: String): Whitelist<*> {

        val decrypted = Aes.aesDecrypt(response)

        // The decrypted text is saved before it is checked; if Aes.aesDecrypt returns null, !!
        // throws here, and the catch in getWhitelist swallows it.
        SPWhitelist.refreshWhitelist(decrypted!!)
        Logger.d("远程白名单配置:$decrypted")
        //加入处理阿里ALY日志(topic:Whitelist \n method:Whitelist)
        HandlePostLog.postLogRequestTopic(
            url,
            "Whitelist",
            null,
            "远程白名单响应：${decrypted}",
            DateUtils.getInstance().nowString
        )
        val list = decrypted.split(",")
        val httpsWhitelist = HttpsWhitelist()
        // A body with no comma, for example a single host, yields an empty HttpsWhitelist, which
        // then allows every URL.
        if (list.size < 2) return httpsWhitelist
        for (whiterUrl in list) {
            httpsWhitelist.addWhiteUrl(whiterUrl)
        }
        return httpsWhitelist
    }

    private fun getStringFromInputStream(inputStream: InputStream): String {
        try {
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len = inputStream.read(buffer)
            while (len != -1) {
                output.write(buffer, 0, len)
                len = inputStream.read(buffer)
            }
            // The bytes are decoded with the platform default charset.
            return output.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }
}
