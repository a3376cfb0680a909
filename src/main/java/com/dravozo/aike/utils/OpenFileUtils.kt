/*
 * Opens a local file in another app with an ACTION_VIEW intent whose MIME type comes from the
 * file's extension. openFile builds a FileProvider content URI on API 24 and up, with authority
 * package name plus ".fileprovider", or a file URI on older versions. It grants read and write
 * access to the URI. The type comes from a fixed table of pdf, text, Office and apk suffixes, and
 * any other suffix goes to getMimeType. The result is logged, and any exception is caught and
 * logged with CrashHandler's device info, so callers never see a failure.
 */
package com.dravozo.aike.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.utils.crash.CrashHandler
import java.io.File

class OpenFileUtils(
        private val fileUrl: String,//接收外部地址
        private val context: Context//接收上下文
) {

    /**
     * Log subtopics used with HandlePostLog for local opens.
     */
    val LOG_TOPIC = "OPEN_FILE_LOCAL"
    val LOG_TOPIC_FAIL = "OPEN_FILE_LOCAL_FAIL"
    val LOG_TOPIC_SUCCESS = "OPEN_FILE_LOCAL_SUCCESS"
    /**
     * 使能外部调用此方法打开文件
     */
    fun openFile() {
        // Declared as var because the fallback branch swaps in a new Intent.
        var intent: Intent
        try {
            intent = Intent()
            intent.action = Intent.ACTION_VIEW//设置动作
            val file = File(fileUrl)//新建一个文件路径
            val uri = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ->
                    FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                else -> Uri.fromFile(file)//将文件路径转换为URI路径
            }
            // These flags let the receiving app read the content URI without holding storage
            // permission itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//读权限
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)//写权限
            }
            intent.addCategory(Intent.CATEGORY_DEFAULT)//设置一个默认的分类
/* 根据不同的文件类型匹配不同的方式打开 ，*/
            when  {
                getFileEnd() == "pdf" -> {
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(uri, "application/pdf")
                }
                getFileEnd() == "txt" -> {
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(uri, "text/plain")
                }
                getFileEnd() == "doc" -> {
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(uri, "application/msword")
                }
                getFileEnd() == "docx" -> {
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                }
                getFileEnd() == "xlsx" -> {
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                }
                getFileEnd() == "xls" -> {
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(uri, "application/vnd.ms-excel")
                }
                getFileEnd() == "ppt" -> {
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
                }
                getFileEnd() == "pptx" -> {
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation")
                }
                getFileEnd() == "apk" -> {
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                }

                else -> {
                    ////匹配不上
                    val mimeType = getMimeType(fileUrl)
                    // getMimeType returns "" rather than null when no type is found, so the
                    // isEmpty check decides this case.
                    if (mimeType == null || mimeType.isEmpty()) {//翻译不出内容类型
                        // The new intent carries only the URI, with no type or category, and
                        // leaves the choice of app to the system.
                        intent = Intent(Intent.ACTION_VIEW,uri)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//读权限
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)//写权限
                        }
                        HandlePostLog.postLogBaseTopic(LOG_TOPIC, LOG_TOPIC_FAIL, "打开失败，交给系统打开,暂不支持此文件类型打开:$mimeType,file:${file.absolutePath}")
                    } else {
                        //        区别不出什么文件统一定位其他文件
                        intent.setDataAndType(uri, mimeType)
                    }
                }

            }

            // This log is posted before startActivity, so it records the handoff. If no app can
            // handle the intent, startActivity throws and the catch also logs a failure.
            HandlePostLog.postLogBaseTopic(LOG_TOPIC, LOG_TOPIC_SUCCESS, "打开成功交给系统${getFileEnd()},file:${file.absolutePath}")
            context.startActivity(intent)//打开这个文件
        } catch (e: Exception) {
            HandlePostLog.postLogBaseTopic(LOG_TOPIC, LOG_TOPIC_FAIL, "打开失败:${CrashHandler.getInstance().collectDeviceInfo(e)}")
            e.printStackTrace()
        }
    }

    /**
     * 获取文件后缀名
     *
     * @return 返回文件后缀名
     */
    fun getFileEnd(): String {
        //从URL中分离出文件扩展名
        return fileUrl.substring(fileUrl.lastIndexOf(".") + 1).toLowerCase()
    }

    /**
     * Example: "/x/photo.jpg" gives the extension "jpg" and then "image/jpeg". An unknown
     * extension or an empty one gives "".
     */
    fun getMimeType(url: String): String? {
        val suffix = MimeTypeMap.getFileExtensionFromUrl(url)
        suffix?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)?.let { tp ->
                return tp
            }
        }
        return ""
    }
}
