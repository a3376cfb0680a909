/*
 * Sends one app log event as a JSON POST on a background coroutine and also exposes the current
 * user's phone number. post returns at once, and the coroutine builds the body, writes it, then
 * prints the response code and body. escapeJson keeps each string value valid inside its quotes.
 * I/O failures are printed, not thrown to the caller.
 */
package com.dravozo.aike.utils

import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.network.NetWorkConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object PostRequest {

    fun post(topic: String, eventType: String, flush: Int, phone: String, userId: String, message: String) {
        // The launched coroutine is tied to no lifecycle, so post returns before the request runs
        // and the caller never receives a result.
        GlobalScope.launch {
            try {
                // 创建URL
                val url = URL(NetWorkConfig.url("https://applog.example/api/v1/app_log/add"))

                // 打开HttpURLConnection连接
                val connection = url.openConnection() as HttpURLConnection

                // 设置请求方法为POST
                connection.requestMethod = "POST"
                // This must be true before outputStream is read, or HttpURLConnection refuses to
                // open a request body.
                connection.doOutput = true

                // 设置请求头
                connection.setRequestProperty("Content-Type", "application/json")

                // 设置请求体数据
                val postData = """
                {
                    "opic": "${escapeJson(topic)}",
                    "eventType": "${escapeJson(eventType)}",
                    "flush": $flush,
                    "phone": "${escapeJson(phone)}",
                    "userId": "${escapeJson(userId)}",
                    "message": "${escapeJson(message)}"
                }
            """.trimIndent()

                // 将数据写入请求体
                connection.outputStream.use { it.write(postData.toByteArray(Charsets.UTF_8)) }

                // 获取响应
                val responseCode = connection.responseCode
                // Reading responseCode sends the request and blocks until the status arrives.
                println("Response Code: $responseCode")

                // 读取响应体
                connection.inputStream.bufferedReader().use { reader ->
                    val response = StringBuilder()
                    // Lines are joined with no separator, so line breaks in the body are dropped.
                    reader.forEachLine { line -> response.append(line) }
                    println("Response: $response")
                }

            } catch (e: IOException) {
                // Only IOException is caught; an error status makes inputStream throw, so such
                // responses end here after their code was printed.
                e.printStackTrace()
            }
        }
    }

    // Escapes a value for use inside a JSON string literal, without the surrounding quotes
    private fun escapeJson(value: String): String {
        val quoted = JSONObject.quote(value)
        // quote adds the surrounding quotes and escapes the content, so dropping the first and
        // last character leaves only the escaped text, e.g. a"b becomes "a\"b" and then a\"b.
        return quoted.substring(1, quoted.length - 1)
    }

    val phone: String
        get() {
            val userInfo = AppConfig.userInfo
            if (userInfo != null) {
                // Returns an empty string when there is no user info or its phone is null.
                return userInfo.phone ?: ""
            }
            return ""
        }
}
