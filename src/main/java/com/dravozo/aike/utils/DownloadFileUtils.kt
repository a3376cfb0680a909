/*
 * Blocking download that streams the response into "<dest>.download", reports whole-percent
 * progress, then moves the file onto dest. The listener is called on the caller's thread. Any
 * exception deletes the temporary file and reports downloadFail.
 */
package com.dravozo.aike.utils

import com.dravozo.aike.network.NetWorkUtil
import java.io.File

/**
 * 阻塞下载（调用方已在子线程）：先写临时文件，完成后换成 dest
 */
object DownloadFileUtils {

    interface DownloadListener {
        fun downloadFail(e: String)
        fun downloaded()
        fun downloading(progress: Int)
    }

    fun download(url: String, dest: File, listener: DownloadListener) {
        // Writing to a side file means a partial download never overwrites an existing dest.
        val tmp = File(dest.path + ".download")
        try {
            // blockingFirst 取到 body 即取消请求（连接随之关闭）；blockingSingle 等请求完成，body 读完前连接不断
            val body = NetWorkUtil.getInstance().initRetrofitApi().download(url).blockingSingle()
            val total = body.contentLength()
            dest.parentFile?.mkdirs()
            var done = 0L
            var last = -1
            body.byteStream().use { input ->
                tmp.outputStream().use { output ->
                    val buf = ByteArray(8192)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        output.write(buf, 0, n)
                        done += n
                        // 长度未知时不报进度
                        val progress = if (total > 0) (done * 100 / total).toInt() else -1
                        // Progress is reported only when the percentage changes. For example, with
                        // total 2,000,000, after 1,030,000 bytes it is 1,030,000*100/2,000,000 =
                        // 51, computed in Long, and it is sent once.
                        if (progress >= 0 && progress != last) {
                            last = progress
                            listener.downloading(progress)
                        }
                    }
                }
            }
            // If the rename fails, the file is copied with overwrite and the temporary file is
            // then deleted.
            if (!tmp.renameTo(dest)) {
                tmp.copyTo(dest, true)
                tmp.delete()
            }
            listener.downloaded()
        } catch (e: Exception) {
            tmp.delete()
            listener.downloadFail(e.message ?: e.toString())
        }
    }
}
