/*
 * Gets storage access before file work, choosing the route by Android version. From Android 11 (R)
 * on, it checks all-files access and, if that is missing, opens this package's settings page
 * through jumpForResult. jumpForResult stores the follow-up in filePermissionCallBack and starts
 * the activity with request code 111. This object never invokes that callback itself. Below R,
 * only the runtime read and write permissions are requested, through PermissionUtils.
 */
package com.dravozo.aike.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import com.dravozo.aike.listener.PermissionListener

/*
 * @描述: 文件管理权限
*/
object FilePermission {
    /**
     * Holds one pending callback; a second jumpForResult replaces it.
     */
    var filePermissionCallBack: ((Intent) -> Unit)? = null
    fun requestFilePermission(context: Activity, listener: PermissionListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // Already granted: onGranted receives an empty list, not permission names.
                listener.onGranted(arrayListOf())
            } else {
                context.jumpForResult(
                    Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:com.dravozo.aike")
                    )
                ) {
                    // The returned Intent is ignored; the grant is read again from Environment.
                    if (Environment.isExternalStorageManager()) {
                        // Even with all-files access, READ/WRITE still go through PermissionUtils,
                        // which reports to listener.
                        PermissionUtils.getInstance().getPermissions(
                            context,
                            listener,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    } else {
                        listener.onDenied(
                            context, arrayListOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        )
                    }
                }
            }
        } else {
            PermissionUtils.getInstance().getPermissions(
                context,
                listener,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    fun Activity.jumpForResult(intent: Intent, callBack: (Intent) -> Unit) {
        filePermissionCallBack = callBack
        // 111 is the request code the result handling must match to run the stored callback.
        startActivityForResult(intent, 111)

    }
}
