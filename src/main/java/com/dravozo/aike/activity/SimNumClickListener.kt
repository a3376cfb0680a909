/*
 * On a dialog button click, it runs checkSimNum on the view's context with SimAmountCallback,
 * which sends only the SIM count back through this listener's callback. It then records the click
 * with SensorsDataAutoTrackHelper.
 */
package com.dravozo.aike.activity

import android.content.DialogInterface
import com.dravozo.aike.lxytool.checkSimNum
import com.dravozo.aike.widget.CustomWebView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 点击回调
 */
internal class SimNumClickListener(private val presenter: MainPresenter, val callback: CustomWebView.WVJBResponseCallback?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        presenter.mView.context.checkSimNum(false, SimAmountCallback(this))
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
