/*
 * Second step of the date-time pick: it applies the chosen hour and minute to the Calendar owned
 * by DateTimePickerListener, whose date part is already set, and replies with its sdf text.
 */
package com.dravozo.aike.activity

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.dravozo.aike.utils.onExResult
import com.orhanobut.logger.Logger
import java.util.Calendar

/**
 * 日期时间选择器时间监听器
 * @property parent DateTimePickerListener
 */
internal class DateTimePickerTimeListener(val parent: DateTimePickerListener) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // Seconds and milliseconds are left as they already were in date.
        parent.date.set(Calendar.HOUR_OF_DAY, hourOfDay)
        parent.date.set(Calendar.MINUTE, minute)
        parent.callback?.onExResult(parent.sdf.format(parent.date.time))
        Logger.d("dateTimePicker==${parent.sdf.format(parent.date.time)}")
    }
}
