/*
 * Reacts to a click in the camera sheet menu by requesting the camera permission and both storage
 * permissions, with a prompt that names the app. CameraPermissionCallback then acts on the result
 * using this listener's presenter, data and callback.
 */
package com.dravozo.aike.activity

import android.Manifest
import com.dravozo.aike.R
import com.dravozo.aike.listener.OnSheetItemClickListener
import com.dravozo.aike.utils.PermissionUtils
import com.dravozo.aike.widget.CustomWebView

/**
 * 相机弹出菜单的监听类
 */
class CameraMenuClickListener(val presenter: MainPresenter, val data: String, val callback: CustomWebView.WVJBResponseCallback?): OnSheetItemClickListener {
    /**
     * which is ignored, so any item leads to the same three-permission request.
     */
    override fun onClick(which: Int) {
        PermissionUtils.instance.permissionsCheckAndTip(presenter.mView.context,
        "\"${presenter.mView.context.getString(R.string.app_name)}\"请求获取相机权限拍照，文件权限存储相册，是否去开启？",
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
        CameraPermissionCallback(this))
    }
}
