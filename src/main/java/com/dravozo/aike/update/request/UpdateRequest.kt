/*
 * Fetches an app update check over HTTP on a background coroutine and passes the Android entry of
 * the reply to a callback. request sends a GET to the fifth entry of NetWorkConfig.APP_UPDATE_URL
 * and reads the body through getStringFromInputStream, unzipping it when the server says it is
 * gzip. parseResponse then maps the JSON to ResponseUpdateCheckBean and picks data.android. The
 * callback runs only on HTTP 200 with a non-empty body that yields a non-null android entry; in
 * every other case nothing is returned and the failure is at most logged.
 */
package com.dravozo.aike.update.request

import android.text.TextUtils
import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.update.javabean.ResponseUpdateCheckBean
import com.dravozo.aike.update.javabean.UpdateCheckBean
import com.dravozo.aike.utils.GsonUtil
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.orhanobut.logger.Logger
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object UpdateRequest {

    fun request(success : (UpdateCheckBean) -> Unit){
        // GlobalScope ties the request to no screen's lifetime, so it keeps running after the
        // caller is gone, and success is invoked on a background thread rather than the caller's.
        GlobalScope.launch {
            var `in`: InputStream? = null
            var huc: HttpURLConnection? = null
            try {
                // If index 4 is out of range, the exception is caught below and only logged.
                val appCheckUpdateUrl = NetWorkConfig.APP_UPDATE_URL[4]
                HandlePostLog.postLogBaseTopic("AppUpdateRequest","request","appUpdateUrl $appCheckUpdateUrl")
                val url = URL(appCheckUpdateUrl)
                huc = url.openConnection() as HttpURLConnection
                huc.requestMethod = "GET"
                huc.setRequestProperty("Cache-Control", "no-cache")
                huc.setRequestProperty("Accept", "*/*")
                // Asked for here, so the body is not unzipped for us: only gzip, which is read below.
                huc.setRequestProperty("Accept-Encoding", "gzip")
                huc.setRequestProperty("Connection", "keep-alive")
                // Timeouts must be set before responseCode is read, since reading it is what
                // connects and sends the request.
                huc.readTimeout = 5000
                huc.connectTimeout = 10000
                val responseCode = huc.responseCode
                HandlePostLog.postLogBaseTopic("AppUpdateRequest","request-responseCode","responseCode $responseCode")
                // Any other status ends quietly, with only the code logged above.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The header is checked because the server may still answer with a plain body.
                    `in` = if ("gzip".equals(huc.contentEncoding, true)) GZIPInputStream(huc.inputStream) else huc.inputStream // 获取网络的输入流
                    val responseData = getStringFromInputStream(`in`)
                    HandlePostLog.postLogBaseTopic("AppUpdateRequest","request-response","response $responseData")
                    if (!TextUtils.isEmpty(responseData)) {
                        // A null result from bad JSON or a missing data or android field is
                        // dropped without a log.
                        parseResponse(responseData)?.let {
                            success.invoke(it)
                        }
                    } else {
                        Logger.e("updateApp: 请求更新App接口响应格式不正确}")
                    }
                }
            } catch (e: Exception) {
                // The catch also covers exceptions thrown from the success callback itself.
                e.printStackTrace()
                Logger.e("updateApp: 请求更新App接口异常" + e.message)
            } finally {
                // Both are null-checked because the failure may come before either was assigned.
                `in`?.close() // 关闭InputStream
                huc?.disconnect()
            }
        }
    }

    /**
     * Returns null when gsonToBean gives null or when data or android is null.
     */
    private fun parseResponse(responseData: String): UpdateCheckBean? {
        val appUpdate = GsonUtil.instance.gsonToBean(
            responseData,
            ResponseUpdateCheckBean::class.java
        )
        return appUpdate?.data?.android
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then decodes everything in one step with
     * the platform default charset. Any read error returns an empty string, which request treats
     * as an empty response. The stream is left open for the caller to close.
     */
    private fun getStringFromInputStream(`is`: InputStream): String {
        try {
            val outStream = ByteArrayOutputStream()
            /*创建存储字节流数据的数组对象，1024代表1024个字节*/
            val buffer = ByteArray(1024)
            var len = 0
            /*从流中开始读取数据*/
            len = `is`.read(buffer)
            /*对流中的数据判断是否读完 等于-1代表读完了*/
            while (len != -1) {
                /*如果没有读完就把数据写入到输出流中*/
                outStream.write(buffer, 0, len)
                len = `is`.read(buffer)
            }
            /*一次性序列化成字符串*/
            return outStream.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
}
