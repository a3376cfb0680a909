/*
 * Receives the outcome of a location lookup and reports it twice, once to the web page through the
 * owner's callback and once to the log service. A success sends the longitude and latitude. A
 * failure sends an error with code 0.
 */
package com.dravozo.aike.activity

import com.amap.api.location.AMapLocation
import com.dravozo.aike.entity.LocationCallBack
import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.utils.AppSDKConfig
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog

class LocationResultCallback(val owner: LocationPermissionCallback): (Boolean, AMapLocation) -> Unit {
    override fun invoke(success: Boolean, localtion: AMapLocation) {
        if (success) {
            // The constructor takes longitude first and latitude second, in the same order the log
            // message uses.
            val back = LocationCallBack(localtion.longitude, localtion.latitude)
            owner.callback?.let {
                it.onExResult(back)
            }
            // The success log records both coordinates and the current AppSDKConfig.localMapKey,
            // even when there is no web callback.
            HandlePostLog.postLogBaseTopic(HandleLogEntity.EVENT_LOCATION, 
                HandleLogEntity.EVENT_REQUEST_LOCATION,
                "请求定位成功,longitude:${localtion.longitude},latitude:${localtion.latitude}, key=${AppSDKConfig.localMapKey}")
        } else {
            // On failure, AppSDKConfig.getAppSDKConfig(null) runs before the error reply and
            // before the log, and that log reads localMapKey afterwards.
            AppSDKConfig.getAppSDKConfig(null)
            owner.callback?.let {
                it.onExResult(WebBackError(WebBackBean("请求定位失败",0)))
            }
            HandlePostLog.postLogBaseTopic(HandleLogEntity.EVENT_LOCATION,
                HandleLogEntity.EVENT_REQUEST_LOCATION,
                "请求定位失败, key=${AppSDKConfig.localMapKey}")
        }
    }

}
