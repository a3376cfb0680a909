/*
 * Handles the cancel button of the overlay permission dialog: it tells the presenter to cancel the
 * screen pop-up, then reports the click to Sensors Data tracking.
 */
package com.dravozo.aike.activity

import android.content.DialogInterface
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class FloatWindowCancelClickListener(private val owner: FloatWindowPermissionCallback): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.presenter.cancelscreenPopUpOperation()
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
