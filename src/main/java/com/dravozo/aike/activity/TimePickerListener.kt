package com.dravozo.aike.activity

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.widget.CustomWebView
import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 时间选择器监听器
 * @property date Calendar
 * @property callback WVJBResponseCallback?
 * @property sdf SimpleDateFormat
 */
internal class TimePickerListener(private val date: Calendar,
                                 private val callback: CustomWebView.WVJBResponseCallback?,
                                 private val sdf: SimpleDateFormat) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // hourOfDay runs from 0 to 23. The day already in date is kept, so only the time
        // changes.
        date.set(Calendar.HOUR_OF_DAY, hourOfDay)
        date.set(Calendar.MINUTE, minute)
        // The result goes to the web side in sdf's pattern.
        callback?.onExResult(sdf.format(date.time))
        Logger.d("timePicker==${sdf.format(date.time)}")
    }

}
