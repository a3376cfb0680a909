/*
 * Handles the location permission result for a web request. When granted, it asks HardwareUtils
 * for a location and passes a LocationResultCallback that replies through this object's callback.
 * When denied, it replies with an error of code 0 and logs the failure under the location event.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.utils.HardwareUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.widget.CustomWebView

class LocationPermissionCallback(val presenter: MainPresenter, val callback: CustomWebView.WVJBResponseCallback?): (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
       if (granted) {
           HardwareUtils.instance.getLocation(presenter.mView.context, LocationResultCallback(this))
        } else {
           callback?.onExResult(WebBackError(WebBackBean("请求位置权限失败",0)))
           // The log is written even when callback is null, so a denial is recorded whether or not
           // a web listener exists.
           HandlePostLog.postLogBaseTopic(HandleLogEntity.EVENT_LOCATION,
               HandleLogEntity.EVENT_REQUEST_LOCATION,
               "请求位置权限失败")
        }
    }
}
