/*
 * Downloads a file through the system DownloadManager into the app's external Downloads folder and
 * polls its progress. Building the object fetches the DownloadManager and enqueues the request
 * right away. The enqueued id is stored in AppConfig.downLoadId, and the polling coroutine reads
 * it from there on every round. A GlobalScope coroutine calls query every 100 ms and posts the
 * percentage to processCallback on the main thread. query turns the matching DownloadManager row
 * into a percentage, or into -1 when the download failed or its row is gone.
 */
package com.dravozo.aike.utils

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import com.dravozo.aike.constant.AppConfig
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Constructing this starts the download at once; processCallback then receives 0 to 100 on the
 * main thread, until the download ends or fails.
 */
class DownloadUtils(
    private val context: Context,
    private val downloadUrlStr: String,
    val name:String,
    val processCallback:(process:Int)->Unit
) {
    /**
     * Assigned in init before createDownloadNotification runs, because both enqueue and query go
     * through it.
     */
    private val mDownloadManager: DownloadManager

    init {
        mDownloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        createDownloadNotification()
    }

    /**
     * 创建下载
     */
    private fun createDownloadNotification() {
        //创建下载任务,downloadUrlStr就是下载链接

        //指定下载地址

        val file  =  File(context.getExternalFilesDir(DOWNLOAD_DIR),name)
        // Removes any file already at the path that setDestinationInExternalFilesDir below points
        // to.
        if (file.exists()){
            file.delete()
        }
        val request = DownloadManager.Request(Uri.parse(downloadUrlStr))
        //设置通知栏在下载中及完成后均显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        //设置通知栏标题
        request.setTitle("示例应用")
        // Marks the content as an Android package archive (APK).
        request.setMimeType("application/vnd.android.package-archive")
        request.setDestinationInExternalFilesDir(context, DOWNLOAD_DIR, name)
        // The id lives in AppConfig, not in this object, so the loop below reads whatever id is
        // stored there at each query.
        AppConfig.downLoadId = mDownloadManager.enqueue(request)
        //每100毫秒查询一次下载进度，并在主线程回调，直到下载完成
        GlobalScope.launch {
            // Starts at 0, so the callback receives 0 before the first query.
            var process = 0
            do {
                // Each value is posted to the main thread and awaited before the next delay, so
                // callbacks arrive in order.
                withContext(Dispatchers.Main){
                    processCallback(process)
                }

                // Polling stops after 100 has been reported once, or when the download failed or
                // is gone (-1, not reported).
                if (process==100)
                    break
                delay(100)
                // For example, 3,000,000 of 12,000,000 bytes gives 25; a -1 result ends the loop
                // through the while condition.
                process = query(AppConfig.downLoadId)
            }while (process in 0..100)
        }
    }




    /**
     * Reads the single row for id and returns the truncated percentage of bytes downloaded, 0
     * while the total is unknown, or -1 on STATUS_FAILED or when no row matches.
     */
    internal fun query(id: Long): Int {
        val query: DownloadManager.Query = DownloadManager.Query().setFilterById(id)
        val cursor: Cursor = mDownloadManager.query(query)
        var process = 0
        if (cursor != null && cursor.moveToFirst()) {
            val totalColumnId = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            val currentColumnId = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val totalSize: Int = cursor.getInt(totalColumnId)
            val currentSize: Int = cursor.getInt(currentColumnId)
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            cursor.close()
            if (status == DownloadManager.STATUS_FAILED)
                return -1
            // While the total is still unknown (0 or -1), progress is reported as 0.
            if (totalSize > 0)
            // Float division before truncation: 1,500 of 4,000 bytes gives 37.5, reported as 37.
            return (currentSize.toFloat() * 100 / totalSize).toInt()
        } else {
            // No row: the download was cancelled or removed.
            cursor.close()
            process = -1
        }
        return process
    }

    companion object {
        /**
         * Used by both the delete check and the request destination, so the two point to the same
         * file.
         */
        val DOWNLOAD_DIR: String =Environment.DIRECTORY_DOWNLOADS
    }

}
