/*
 * Strings and null pass through unchanged, so a String is never quoted again as JSON. The JvmName
 * overload gives Java the call onExResultTo(callback, data).
 */
package com.dravozo.aike.utils

import com.dravozo.aike.widget.CustomWebView

/**
 * 回复 H5 桥的回调：字符串原样回传，其他对象转成 JSON
 */
fun CustomWebView.WVJBResponseCallback.onExResult(data: Any?) {
    onResult(if (data is String || data == null) data else GsonUtil.instance.gsonString(data))
}

@JvmName("onExResultTo")
fun onExResult(callback: CustomWebView.WVJBResponseCallback, data: Any?) = callback.onExResult(data)
