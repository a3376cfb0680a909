/*
 * Reacts to the file-upload sheet menu by requesting both storage permissions and, through
 * FilePermissionCallback, opening a file chooser on the given activity. Unlike the album and
 * camera listeners, it takes a non-null callback and carries no JSON data.
 */
package com.dravozo.aike.activity

import android.Manifest
import android.app.Activity
import com.dravozo.aike.R
import com.dravozo.aike.listener.OnSheetItemClickListener
import com.dravozo.aike.utils.PermissionUtils
import com.dravozo.aike.widget.CustomWebView

/**
 * 照片或相册菜单目录监听类
 */
class PhotoOrAlbumMenuClickListener(val presenter: MainPresenter, val activity: Activity, val callback: CustomWebView.WVJBResponseCallback): OnSheetItemClickListener {
    override fun onClick(which: Int) {
        // The check uses activity as its context, while the prompt text is read from the view's
        // context.
        PermissionUtils.instance.permissionsCheckAndTip(activity,
            "\"${presenter.mView.context.getString(R.string.app_name)}\"请求获取文件权限获取上传本地文件，是否去开启？",
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            FilePermissionCallback(this)
            )
    }
}
