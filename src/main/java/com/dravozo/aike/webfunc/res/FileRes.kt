/*
 * Serves offline web resources from the app's files/offline directory once a persisted flag marks
 * it as unpacked, and refreshes versioned js and css files there in the background. haveUnZip
 * caches that SharedPreferences flag in memory, and unZipTo sets it. For a refresh, updateFile
 * de-duplicates URLs under a mutex and queues a one-shot idle handler on the main looper. That
 * handler parses "name.version.type", matches local files with the same base name and type, and
 * hands off to getUrlBytesToFile, which downloads through requestUrlFile on the IO dispatcher.
 */
package com.dravozo.aike.webfunc.res

import android.content.Context
import android.os.Looper
import android.os.MessageQueue
import android.text.TextUtils
import android.util.Log

import com.dravozo.aike.webfunc.cache.loadtype.base.BaseLoad
import com.dravozo.aike.webfunc.res.base.BaseRes
import com.dravozo.aike.webfunc.util.OfflineSPUtils
import com.orhanobut.logger.Logger

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object FileRes : BaseRes() {

    private const val SP_HAVE_UNZIP_KEY = "SP_HAVE_UNZIP_KEY"

    /**
     * In-memory copy of the persisted flag. It is never reset once true, so later calls skip the
     * preference read.
     */
    private var haveUnZip = false

    /**
     * Holds each URL already scheduled in this process. Entries are never removed, so a URL is
     * refreshed at most once per process.
     */
    private val updateResUrlSet = LinkedHashSet<String>()

    /**
     * Makes the contains-then-add on updateResUrlSet atomic, so overlapping calls for one URL
     * schedule only one task.
     */
    private val mutex = Mutex()

    /**
     * 记录离线资源目录路径，并标记为已解压
     */
    fun unZipTo(context: Context) {
        val offlinePath = context.filesDir
            .absolutePath + "/offline"
        Log.e("Dbug", "cache:压缩包解压路径$offlinePath")
        // Only the flag is written here. After this, AssetsRes returns null and loadFileByte below
        // reads from the directory.
        OfflineSPUtils.putBoolean(SP_HAVE_UNZIP_KEY, true)
    }

    fun haveUnZip(): Boolean {
        if (haveUnZip) {
            return true
        }
        // Defaults to false when never stored. A stored true is copied into the field.
        val saved = OfflineSPUtils.getBoolean(SP_HAVE_UNZIP_KEY, false)
        if (saved) {
            haveUnZip = true
            return true
        }
        return false
    }

    override fun loadFileByte(context: Context, fileName: String): ByteArray? {
        if (haveUnZip()) {
            return getFileBytes(context, fileName)
        }
        return null
    }

    private fun getFileBytes(context: Context, fileName: String): ByteArray? {
        try {
            val offlinePath = context.filesDir
                .absolutePath + "/offline"
            val path = "$offlinePath/$fileName"
            // Canonical paths resolve ".." and symlinks, so a name such as "../shared_prefs/x"
            // lands outside offlineDir and fails the prefix check. The appended separator stops a
            // sibling such as "offline2" from matching "offline".
            val offlineDir = File(offlinePath).canonicalFile
            val file = File(path).canonicalFile
            if (!file.path.startsWith(offlineDir.path + File.separator)) {
                return null
            }
            if (!file.exists()) {
                return null
            }
            Logger.d("cache:从文件获取$fileName")
            return file.readBytes()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    fun updateFile(context: Context, url: String) {
        // Runs on Main so that Looper.myQueue() below is the main thread's queue.
        GlobalScope.launch(Dispatchers.Main) {
            mutex.withLock {
                // return@launch leaves the whole coroutine, and withLock releases the lock on the
                // way out. A duplicate URL schedules nothing.
                if (updateResUrlSet.contains(url)) return@launch
                updateResUrlSet.add(url)
            }
            Logger.d("cache:添加空闲时更新资源任务:" + url)
            // The handler runs once the main queue has no pending messages. Directory listing
            // happens on the main thread, while downloads are launched on IO.
            Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
                override fun queueIdle(): Boolean {
                    val fileName = BaseLoad.getFileName(url)
                    //先判断是不是js，或者css，判断不上就放弃
                    if (!TextUtils.isEmpty(fileName)
                        && (fileName.endsWith(".js") || fileName.endsWith(".css"))
                    ) {
                        Logger.d("cache:准备更新js、css资源:" + url)
                        // For example, "app.abc123.js" splits into ["app", "abc123", "js"]. Names
                        // like "app.js" or "app.min.abc123.js" give 2 or 4 parts and are skipped.
                        val list = fileName.split(".")
                        if (list.size != 3) {
                            Logger.d("cache:开始资源:" + fileName + "，的格式不正确")
                            // The URL stays in updateResUrlSet, so a rejected name is not
                            // scheduled again in this process.
                            return false
                        }
                        val remoteFileName = list[0]
                        val remoteFileVersion = list[1]
                        val remoteFileType = list[2]
                        val offlinePath = context.filesDir
                            .absolutePath + "/offline"
                        val localSavePath = File(offlinePath)
                        if (!localSavePath.exists()) {
                            localSavePath.mkdirs()
                        }
                        var haveExist = false
                        // listFiles returns null on an I/O error or a non-directory. The loop then
                        // does nothing, and the URL takes the insert path below.
                        localSavePath.listFiles()?.forEach {
                            val localFileName = it.name
                            // The trailing dot in the prefix keeps "app." from matching a file
                            // like "application.abc.js".
                            if (localFileName.startsWith("$remoteFileName.")
                                && localFileName.endsWith(remoteFileType)
                            ) {
                                Logger.d("cache:开始更新变化资源:$url")
                                getUrlBytesToFile(
                                    localSavePath,
                                    it,
                                    localFileName,
                                    url,
                                    remoteFileName,
                                    fileName
                                )
                                haveExist = true
                            }
                        }
                        //不存在历史，直接插入
                        if (!haveExist) {
                            Logger.d("cache:开始新增变化资源:$url")
                            // A null local file selects the plain-download branch, so there is
                            // nothing to replace.
                            getUrlBytesToFile(
                                localSavePath,
                                null,
                                "",
                                url,
                                remoteFileName,
                                fileName
                            )
                        }
                    }
                    return false//return false 移除，只执行一次
                }
            })
        }
    }

    private fun getUrlBytesToFile(
        localSavePath: File,
        localFile: File?,
        localFileName: String,
        url: String,//远程文件url全路径
        remoteFileName: String,//远程文件名 不带版本号
        remoteFileAllName: String,//远程文件名 带版本号
    ) {
        if (localFile == null) {
            GlobalScope.launch(Dispatchers.IO) {
                requestUrlFile(File(localSavePath, remoteFileAllName), url)
            }
            return
        }
        // Re-checks that the matched local name is a three-part name with exactly the same base.
        // "app.old.js" passes, while "app.js" returns without downloading.
        val list = localFileName.split(".")
        if (list.size != 3) {
            return
        }
        val localFileNameNoVersion = list[0]
        if (localFileNameNoVersion != remoteFileName) {
            return
        }
        // The new version is fetched under its versioned name; the old one is deleted only once the
        // new one is saved, so a failed fetch keeps it.
        GlobalScope.launch(Dispatchers.IO) {
            val newFile = File(localSavePath, remoteFileAllName)
            requestUrlFile(newFile, url)
            // The localFile != newFile check keeps the file from being deleted when the remote
            // version equals the local one and the same path was just rewritten.
            if (newFile.exists() && localFile != newFile) {
                localFile.delete()
            }
        }
    }

    private fun requestUrlFile(newFile: File, url: String) {
        var connection: HttpURLConnection? = null

        try {
            // Create URL object
            val requestUrl = URL(url)

            // Create HttpURLConnection object
            connection = requestUrl.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Asks for an uncompressed body, so the bytes written are the file itself.
            connection.setRequestProperty("Accept-Encoding", "identity")
            // Set connection timeout and read timeout
            connection.readTimeout = 5000
            connection.connectTimeout = 10000

            // Get response code
            val responseCode = connection.getResponseCode()

            // Read response from input stream when response code is 200 (OK)
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = connection.inputStream
                // The whole body is buffered in memory and then overwrites newFile.
                newFile.writeBytes(inputStream.readBytes())
                Logger.d("cache:覆盖资源${url}")
            } else {
                // Any non-200 code, such as 304 or 404, only logs, and nothing is written.
                Logger.d("cache:覆盖资源异常${url}，code：$responseCode")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Disconnect connection
            connection?.disconnect()
        }
    }

}
