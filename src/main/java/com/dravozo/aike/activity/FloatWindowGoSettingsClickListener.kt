/*
 * Handles the confirm button of the overlay permission dialog: it calls the view's
 * requestSettingCanDrawOverlays, then reports the click to Sensors Data tracking.
 */
package com.dravozo.aike.activity

import android.content.DialogInterface
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class FloatWindowGoSettingsClickListener(private val owner: FloatWindowPermissionCallback): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.presenter.mView.requestSettingCanDrawOverlays()
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
