/*
 * Callbacks for a runtime permission request: a rationale step that gets the request's executor to
 * go on, then granted, denied, or always-denied results.
 */
package com.dravozo.aike.lxytool.listener

import android.content.Context

import com.yanzhenjie.permission.RequestExecutor

interface PermissionListener {
    fun onRationale(context: Context, data: List<String>, executor: RequestExecutor)

    fun onGranted(permissions: List<String>)

    fun onDenied(context: Context, permissions: List<String>)

    fun onDeniedAlways(context: Context, permissions: List<String>)
}
