/*
 * Finishes the camera flow. When permission is granted, it parses the owner's JSON data into
 * UploadImageFromCamera and hands it, with the web callback, to the view's uploadImageFromCamera.
 * When denied, it answers the web page with an error of code 0.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.entity.UploadImageFromCamera
import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.utils.GsonUtil

/**
 * 判断打开相机的权限
 */
class CameraPermissionCallback(private val owner: CameraMenuClickListener): (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            GsonUtil.instance.gsonToBean(owner.data, UploadImageFromCamera::class.java).apply {
                // this is the parsed UploadImageFromCamera that the apply block receives.
                owner.presenter.mView.uploadImageFromCamera(owner.callback, this)
            }
        } else {
            owner.callback?.onExResult(WebBackError(WebBackBean("请求相机权限失败",0)))
        }
    }
}
