/*
 * Opens a remote file by URL and keeps a local copy under external storage. open() first asks for
 * storage permissions. It then picks a folder named by MD5Util.encode of the URL joined with the
 * size, and takes the file name from the URL path. If that file already exists it is opened at
 * once. Otherwise it is downloaded on a new thread and opened when done. Each step posts a log
 * under LOG_TOPIC with a fail, success or downloading subtopic.
 */
package com.dravozo.aike.utils

import android.Manifest
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import java.io.File
import java.net.URLDecoder

class OpenFileUrlUtils(
        private val url: String,
        private val size: Long,
        private val context: Context
) {

    val LOG_TOPIC = "OPEN_FILE"
    val LOG_TOPIC_SUCCESS = "OPEN_FILE_SUCCESS"
    val LOG_TOPIC_FAIL = "OPEN_FILE_FAIL"
    val LOG_TOPIC_DOWN = "OPEN_FILE_DOWNLOADING"
    /**
     * Default name, used when the URL gives none. open() overwrites it with the parsed name. A
     * later call on the same instance whose URL has no name therefore reuses the previous parsed
     * name.
     */
    var mDownloadFileName = "crm_file"
    @JvmField
    val BASE_DIRECTORY = Environment.getExternalStorageDirectory().path + File.separator +
            "lxy" + File.separator
    @JvmField
    val downloadFileDir = BASE_DIRECTORY +
            "download" + File.separator

    /**
     * The callback gets (success, progress). (false,0) means the path was rejected or the download
     * failed. (true,0) means a cached copy was found. (true,100) means the file was downloaded and
     * opened.
     */
    fun open(callback: (Boolean, Int) -> Unit) {
        HandlePostLog.postLogBaseTopic(LOG_TOPIC, LOG_TOPIC, "url:$url")
        PermissionUtils.instance.checkPermissions(
                context,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ){
            // A refused permission is only logged, and the callback is not called.
            if (!it){
                HandlePostLog.postLogBaseTopic(LOG_TOPIC, LOG_TOPIC_FAIL, "打开失败没有读写权限，url:$url")
            }else{
                // If storage is not mounted, nothing is logged and the callback is not called.
                if (Environment.getExternalStorageState() ==
                        Environment.MEDIA_MOUNTED) {

                    // getDownLoadFile also creates this folder. The same URL with a different size
                    // gets a different folder.
                    val downLoadFile = File(getDownLoadFile(MD5Util.encode(url + size)))
                    // A URL ending in a slash names no file; the download then keeps the default name.
                    mDownloadFileName = getFileName(url).ifEmpty { mDownloadFileName }
                    val destFile = File(downLoadFile.path + "/" + mDownloadFileName)

                    // The decoded name could hold path parts. For example, a name ending in
                    // "%2E%2E%2Fx" decodes to "../x", which would point outside the folder, so it
                    // is refused.
                    if (!isInsideDir(downLoadFile, destFile)) {
                        HandlePostLog.postLogBaseTopic(LOG_TOPIC, LOG_TOPIC_FAIL, "打开失败，文件路径无效，url:$url")
                        callback(false,0)
                    } else if (destFile.exists()) {
                        //如果存在，直接打开
                        callback(true,0)
                        // The callback reports true before the open is tried. openFile catches and
                        // logs its own errors, so they do not reach this callback.
                        OpenFileUtils(destFile.absolutePath, context).openFile()
                    } else {
                        val runnable = Runnable {
                            DownloadFileUtils.download(url, destFile, object : DownloadFileUtils.DownloadListener {
                                override fun downloadFail(e: String) {
                                    ToastUtils.instance.showToast("下载附件失败")
                                    HandlePostLog.postLogBaseTopic(LOG_TOPIC, LOG_TOPIC_FAIL, "下载附件失败:$e")
                                    callback(false,0)
                                }

                                override fun downloaded() {
                                    HandlePostLog.postLogBaseTopic(LOG_TOPIC, LOG_TOPIC_SUCCESS, "下载成功:${destFile.absolutePath}")
                                    OpenFileUtils(destFile.absolutePath, context).openFile()
                                    callback(true,100)
                                }

                                override fun downloading(progress: Int) {
                                    HandlePostLog.postLogBaseTopic(LOG_TOPIC, LOG_TOPIC_DOWN, "下载附件中:$progress")
                                }
                            })
                        }
                        // Each call that finds no local file starts its own download thread.
                        Thread(runnable).start()
                    }
                }
            }
        }
    }
    fun getFileName(urlname: String): String {

        // The last slash before the query string, so one inside the query is not taken.
        val slashIndex = urlname.substringBefore("?").lastIndexOf("/")
        var fileName = ""
        if (slashIndex != -1) {
            var endIndex = urlname.length
            if (urlname.indexOf("?") > 0) {
                endIndex = urlname.indexOf("?")
            }
            if (endIndex != -1) {
                val encodedName = urlname.substring(slashIndex + 1, endIndex)
                fileName = URLDecoder.decode(encodedName, "UTF-8")
            }
        }
        return fileName
    }

    /**
     * canonicalPath resolves ".." and links. The separator is appended so that "/a/bc" does not
     * count as inside "/a/b".
     */
    private fun isInsideDir(baseDir: File, target: File): Boolean {
        val basePath = baseDir.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }

    /**
     * A null or empty desPath returns the download folder itself. Example: for "abc" the path
     * becomes ".../lxy/download//abc", and File drops the doubled separator, giving
     * ".../lxy/download/abc". Missing parent folders are created.
     */
    fun getDownLoadFile(desPath: String?): String {

        var saveDir = downloadFileDir
        if (!TextUtils.isEmpty(desPath) && desPath!!.isNotEmpty()) {
            saveDir += "/$desPath"
        }
        val downLoadDir = File(saveDir)

        if (!downLoadDir.exists()) {
            downLoadDir.mkdirs()
        }
        return downLoadDir.absolutePath
    }

}
