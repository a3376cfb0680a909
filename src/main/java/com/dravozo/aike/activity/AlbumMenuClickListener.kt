/*
 * Reacts to a click in the album sheet menu by asking for both storage permissions with a prompt
 * that names the app. It then lets AlbumPermissionCallback act on the result, reading this
 * listener's presenter, data and callback.
 */
package com.dravozo.aike.activity

import android.Manifest
import com.dravozo.aike.R
import com.dravozo.aike.listener.OnSheetItemClickListener
import com.dravozo.aike.utils.PermissionUtils
import com.dravozo.aike.widget.CustomWebView

/**
 * 相册弹出菜单的监听类
 */
class AlbumMenuClickListener(val presenter: MainPresenter, val data: String, val callback: CustomWebView.WVJBResponseCallback?): OnSheetItemClickListener {
    /**
     * which is never read, so every item in the sheet starts the same permission request.
     */
    override fun onClick(which: Int) {
        PermissionUtils.instance.permissionsCheckAndTip(presenter.mView.context,
            "\"${presenter.mView.context.getString(R.string.app_name)}\"请求获取文件权限获取相册，是否去开启？",
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            AlbumPermissionCallback(this))


    }
}
