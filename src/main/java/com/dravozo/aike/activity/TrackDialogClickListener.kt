/*
 * A stateless singleton click listener that only reports the dialog and pressed button to
 * SensorsDataAutoTrackHelper, so one instance can be shared by many dialogs.
 */
package com.dravozo.aike.activity

import android.content.DialogInterface
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 点击回调
 */
object TrackDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
