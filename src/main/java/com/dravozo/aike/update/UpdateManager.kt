/*
 * Checks a server for a newer app version, decides whether to prompt, and downloads and installs
 * the APK the user accepts. update starts the request on a background coroutine. The response
 * passes through handleBestVersion, which applies the forced flag and a per-version decline
 * counter kept in SPUtils, then dialogTip, which rechecks the top screen and the version, then
 * showSimpleDialog, which builds the dialog and its download task. The companion flag haveTip is
 * shared by every instance, so only the first update call in a process goes past the guard.
 */
package com.dravozo.aike.update

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.dravozo.aike.lxytool.ActivityHolder
import com.dravozo.aike.update.dialog.UpdateTipDialog
import com.dravozo.aike.update.download.DownloadTask
import com.dravozo.aike.update.javabean.UpdateCheckBean
import com.dravozo.aike.update.lib.UpdateUtil
import com.dravozo.aike.update.request.UpdateRequest
import com.dravozo.aike.utils.PackageUtils
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.utils.getVersionCode
import com.orhanobut.logger.Logger
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdateManager {

   companion object{
       /**
        * Set to true on the first update call and not reset in this class, so later calls return
        * at once.
        */
       private var haveTip=false
   }

    fun update() {
        if(haveTip)return
        haveTip=true
        val topActivity = ActivityHolder.getInstance().topActivity
        // Only an AppCompatActivity qualifies, because showSimpleDialog needs its
        // supportFragmentManager to show the dialog.
        if (topActivity != null && !topActivity.isFinishing && topActivity is AppCompatActivity) {
            GlobalScope.launch {
                requestAppVersionInfo(topActivity)
            }
        } else {
            Logger.e( "updateApp: 检查更新时Activity状态不正常")
        }
    }

    private fun showSimpleDialog(
        topActivity: AppCompatActivity,
        updateCheckBean: UpdateCheckBean,
        times: Int
    ) {
        val dialog = UpdateTipDialog()
        dialog.setVersion(updateCheckBean.version)
        dialog.setDesc(updateCheckBean.desc)
        dialog.setTitle(updateCheckBean.title)
        dialog.force(updateCheckBean.force == "强制升级")
        dialog.setIcon(updateCheckBean.icon)
        dialog.setListener { isupdate ->
            if (isupdate) {
                val task = DownloadTask(topActivity)
                // Every regular file in this folder is deleted before the download, so older APKs
                // do not pile up; subfolders are left alone.
                val cachePath = topActivity.cacheDir.toString() + "/apkupdate"
                val file = File(cachePath)
                if (!file.exists()) file.mkdirs()
                val files: Array<File>? = file.listFiles()
                if (files != null) for (f in files) {
                    if (f.exists()) {
                        if (f.isFile) f.delete()
                    }
                }
                // The file name carries the version, so version 2.1.0 is saved as
                // dravozo_2.1.0.apk.
                val filePath = File(cachePath, "/dravozo_" + updateCheckBean.version + ".apk")
                task.setFilePath(filePath.absolutePath)
                task.setDownloadListener(object : DownloadTask.DownloadListener {
                    override fun onStart() {}
                    override fun onProgressUpdate(cur: Int) {
                         Logger.e("updateApp: 下载进度" + cur)
                        dialog.setProcess(topActivity, cur)
                    }

                    override fun onFinish(path: String) {
                        // Installs from filePath chosen above, not from the path argument, then
                        // closes the dialog.
                        UpdateUtil.install(topActivity, filePath, false)
                        dialog.dismissAllowingStateLoss()
                    }

                    override fun onFail(tip: String) {
                        dialog.dismissAllowingStateLoss()
                    }
                })
                task.execute(updateCheckBean.url)
            } else {
                // The decline count grows per refusal: the first refusal stores the version with
                // count 1, and later prompts for it pass count 1 or 2 and store 2 or 3.
                if (times == 0) {
                    //如果暂不更新第一次 记录这个版本 并且记录次数1
                    SPUtils.getInstance().saveValue("saveVersion", updateCheckBean.version)
                    SPUtils.getInstance().saveValue("saveVersionCount", 1)
                } else {
                    SPUtils.getInstance().saveValue("saveVersionCount", times + 1)
                }
            }
        }
        val manager = topActivity.supportFragmentManager
        dialog.show(manager, "update")
    }

    private fun requestAppVersionInfo(topActivity: Activity) {
        Logger.d( "updateApp: 请求更新App接口")
        UpdateRequest.request{
            Logger.d( "updateApp: 请求更新App接口成功" + it)
            handleBestVersion(it)
        }
    }

    private fun handleBestVersion(updateCheckBean: UpdateCheckBean) {
        //日志打点 检测到更新
        HandlePostLog.postLogBaseTopic(
            HandleLogEntity.TOPIC_APP_VERSION,
            HandleLogEntity.EVENT_CHECK_VERSION,"检测到升级：$updateCheckBean"
        )

        // A forced update always passes count 0, so the decline limit never hides it.
        if ("强制升级" == updateCheckBean.force) {
            Logger.d( "updateApp: 强制更新直接弹框")
            //强制更新直接弹框
            dialogTip(updateCheckBean, 0)
            //非强制更新 暂不更新不超过3次
        } else {
            //如果新版本的号和sp存的暂不更新的不一样 那么直接弹框
            if (SPUtils.getInstance().getStringSp("saveVersion", "") != updateCheckBean.version) {
               Logger.d( "updateApp: 版本和上次暂不更新的不一样,直接弹框提示更新")
                dialogTip(updateCheckBean, 0)
                //版本一样
            } else {
                //获取暂不更新版本更新的次数
                var count=SPUtils.getInstance().getIntSp("saveVersionCount") ?: 0
                // A null stored count is read as 0. Once the count reaches 3 this version is not
                // offered again, until the server returns a different version.
                if (count >= 3) Logger.d("updateApp: 版本暂不更新超过3次,不再提示更新")
                else {
                    dialogTip(updateCheckBean, count)
                }
            }
        }
    }

    private fun dialogTip(updateCheckBean: UpdateCheckBean, saveVersionCount: Int){
        // The answer comes later, when the top screen may have changed or be closing.
        val topActivity = ActivityHolder.getInstance().topActivity
        if (topActivity == null || topActivity.isFinishing || topActivity !is AppCompatActivity) {
            Logger.e( "updateApp: 检查更新时Activity状态不正常")
            return
        }
        //只检测升级,禁止降级
        if( getVersionCode(updateCheckBean.version) > getVersionCode(PackageUtils.getInstance().getVersionName(topActivity) ?: "")) {
            // Reached only when the server version's code is strictly greater than the installed
            // one. A null installed name is compared as an empty string.
            Logger.d("updateApp: 弹框提示更新")
            showSimpleDialog(topActivity,updateCheckBean,saveVersionCount)
        }
    }
}
