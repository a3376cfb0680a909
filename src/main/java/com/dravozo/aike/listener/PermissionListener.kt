/*
 * Callbacks for a runtime permission request: granted, denied, permanently denied, or a rationale
 * step whose RequestExecutor continues or cancels the request.
 */
package com.dravozo.aike.listener

import android.content.Context

import com.yanzhenjie.permission.RequestExecutor

/**
 * 项目中用于权限的监听器
 *
 */
interface PermissionListener {

    fun onGranted(it: List<String>)// 权限通过

    fun onDenied(context: Context, permissions: List<String>)// 拒绝权限，但没勾选不再提醒

    fun onDeniedAlways(context: Context, permissions: List<String>)// 拒绝权限，且勾选不再提醒

    fun onRationale(context: Context, data: List<String>, executor: RequestExecutor)// 拉起权限申请对话框，请示用户是否提供权限回调
}
