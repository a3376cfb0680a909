/*
 * Logs the outcome of the recording file download, with success at debug level and the failure
 * text at error level, and does nothing on start.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.listener.DownLoadListener
import com.orhanobut.logger.Logger

/**
 * 下载录音文件监听器
 */
internal class DownLoadRecordPathListener : DownLoadListener {
    override fun onStart() {}

    override fun onSuccess() {
        Logger.d("录音文件下载成功")
    }

    override fun onFail(e: String) {
        Logger.e(e)
    }

}
