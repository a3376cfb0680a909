/*
 * After a permission request, it starts a download through HardwareUtils into the given file, with
 * DownLoadRecordPathListener logging the result, or it logs an error when permission was refused.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.network.NetWorkConfig
import com.dravozo.aike.utils.HardwareUtils
import com.orhanobut.logger.Logger
import java.io.File

/**
 * 下载录音文件回调
 * @property file File
 */
internal class DownLoadRecordPathPermissionCallback(private val file: File) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (success)
            HardwareUtils.getInstance().downLoadFile(NetWorkConfig.url("https://recoding.vendor.example/record_path.json"), file, DownLoadRecordPathListener())
        else
            Logger.e("录音文件下载失败，请确认权限开启")
    }
}
