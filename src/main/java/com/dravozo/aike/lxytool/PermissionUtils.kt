/*
 * Forwards its arguments, callback included, to utils.PermissionUtils.instance.
 */
package com.dravozo.aike.lxytool

import android.content.Context

/** 权限申请交给 utils.PermissionUtils */
object PermissionUtils {
    fun checkPermissions(context: Context, permissions: Array<String>, callback: (Boolean) -> Unit) =
        com.dravozo.aike.utils.PermissionUtils.instance.checkPermissions(context, permissions, callback)
}
