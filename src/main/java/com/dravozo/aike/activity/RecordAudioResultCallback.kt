/*
 * Replies to the web page with the Boolean as text, "true" or "false", always inside a success
 * wrapper with code 1, whatever the value.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackSuccess
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.widget.CustomWebView

class RecordAudioResultCallback(private val callback: CustomWebView.WVJBResponseCallback?): (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        callback?.onExResult(WebBackSuccess(WebBackBean(granted.toString(),1)))
    }
}
