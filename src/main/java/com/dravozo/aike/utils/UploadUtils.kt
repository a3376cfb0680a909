package com.dravozo.aike.utils

import com.dravozo.aike.network.NetWorkConfig
import com.qiniu.android.common.FixedZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import java.io.File
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 七牛上传
 */
class UploadUtils private constructor() {

    private var uploadManager: UploadManager? = null
    private var uploadHost: String? = null

    /** 上传地址（NetWorkConfig.host 设了时换成那台机器；它变了就按新地址重建） */
    private val manager: UploadManager
        @Synchronized get() {
            val up = URL(NetWorkConfig.url("https://upload.qiniup.com/"))
            uploadManager?.takeIf { up.toString() == uploadHost }?.let { return it }
            // 不让 SDK 自己去解析 / 上报到它的默认主机
            com.qiniu.android.collect.Config.isRecord = false
            com.qiniu.android.collect.Config.isUpload = false
            try {
                UploadManager::class.java.getDeclaredField("atomicLocalPrefetch").apply { isAccessible = true }
                    .let { (it.get(null) as AtomicBoolean).set(true) }
            } catch (e: Exception) {
            }
            uploadHost = up.toString()
            return UploadManager(Configuration.Builder().zone(FixedZone(arrayOf(up.authority))).useHttps(up.protocol == "https").build())
                .also { uploadManager = it }
        }

    /**
     * 同步上传（须在子线程调用）。key 由 附件类型_业务类型_业务id_文件名 组成，同一条记录的同一文件重传时
     * 服务端回 614（文件已存在）；type / attachable / itemId 也作为自定义变量带上
     */
    fun uploadFile2QiNiuSync(file: File, token: String, type: String, attachable: String, itemId: Long): ResponseInfo? {
        val key = "${type}_${attachable}_${itemId}_${file.name}".replace(Regex("[^\\w.-]"), "_")
        val params = mapOf("x:type" to type, "x:attachable" to attachable, "x:item_id" to itemId.toString())
        return manager.syncPut(file, key, token, UploadOptions(params, null, false, null, null))
    }

    companion object {
        @JvmField
        val instance = UploadUtils()
        fun getInstance(): UploadUtils = instance
    }
}
