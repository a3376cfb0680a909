/*
 * Checks whether the Gaode, Baidu or Tencent map apps are installed and opens driving directions
 * through each app's URI scheme. Each intent is pinned to that app's package, so it never falls to
 * another handler.
 */
package com.dravozo.aike.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * 第三方地图：是否安装，调起导航。坐标为高德坐标（GCJ-02），起点为 0 时由地图取当前位置
 */
class MapUtil private constructor() {

    /**
     * Each read queries PackageManager again, so an install or removal is seen on the next read.
     */
    val isGdMapInstalled: Boolean get() = isInstalled(PN_GAODE_MAP)
    val isBaiduMapInstalled: Boolean get() = isInstalled(PN_BAIDU_MAP)
    val isTencentMapInstalled: Boolean get() = isInstalled(PN_TENCENT_MAP)

    /** 高德路线规划（驾车） */
    fun openGaoDeNavi(context: Context, sLat: Double, sLon: Double, sName: String?, dLat: Double, dLon: Double, dName: String) {
        val uri = StringBuilder("amapuri://route/plan/?sourceApplication=").append(Uri.encode(appName(context)))
        // The origin is added only when both coordinates are non-zero. For example, sLat 0.0 with
        // sLon 116.4 also leaves the origin out.
        if (sLat != 0.0 && sLon != 0.0) uri.append("&slat=$sLat&slon=$sLon&sname=").append(Uri.encode(sName ?: ""))
        uri.append("&dlat=$dLat&dlon=$dLon&dname=").append(Uri.encode(dName)).append("&dev=0&t=0")
        start(context, uri.toString(), PN_GAODE_MAP)
    }

    /** 百度路线规划（驾车），以 gcj02 坐标传入 */
    fun openBaiDuNavi(context: Context, sLat: Double, sLon: Double, sName: String?, dLat: Double, dLon: Double, dName: String) {
        val uri = StringBuilder("baidumap://map/direction?")
        // Baidu takes each end as one encoded "latlng:lat,lon|name:..." value, and
        // coord_type=gcj02 declares the coordinate system.
        if (sLat != 0.0 && sLon != 0.0) uri.append("origin=").append(Uri.encode("latlng:$sLat,$sLon|name:${sName ?: ""}")).append("&")
        uri.append("destination=").append(Uri.encode("latlng:$dLat,$dLon|name:$dName"))
            .append("&coord_type=gcj02&mode=driving&src=").append(Uri.encode(context.packageName))
        start(context, uri.toString(), PN_BAIDU_MAP)
    }

    /** 腾讯路线规划（驾车） */
    fun openTencentMap(context: Context, sLat: Double, sLon: Double, sName: String?, dLat: Double, dLon: Double, dName: String) {
        val uri = StringBuilder("qqmap://map/routeplan?type=drive")
        // Without an origin, only a from name is sent, the fixed text "我的位置", with no fromcoord.
        if (sLat != 0.0 && sLon != 0.0) uri.append("&from=").append(Uri.encode(sName ?: "")).append("&fromcoord=$sLat,$sLon")
        else uri.append("&from=").append(Uri.encode("我的位置"))
        uri.append("&to=").append(Uri.encode(dName)).append("&tocoord=$dLat,$dLon&referer=").append(Uri.encode(appName(context)))
        start(context, uri.toString(), PN_TENCENT_MAP)
    }

    private fun start(context: Context, uri: String, pkg: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg)
        // A non-Activity context needs NEW_TASK. If the target app is missing, startActivity
        // throws, so check the isXInstalled flags first.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The app's label, sent as the caller name to Gaode and Tencent.
     */
    private fun appName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * Only NameNotFoundException counts as not installed.
     */
    private fun isInstalled(pkg: String): Boolean = try {
        appContext.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        private const val PN_GAODE_MAP = "com.autonavi.minimap"
        private const val PN_BAIDU_MAP = "com.baidu.BaiduMap"
        private const val PN_TENCENT_MAP = "com.tencent.map"

        @JvmField
        val instance = MapUtil()
        fun getInstance(): MapUtil = instance
    }
}
