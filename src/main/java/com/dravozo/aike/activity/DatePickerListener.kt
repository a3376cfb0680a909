package com.dravozo.aike.activity

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.widget.CustomWebView
import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 日期选择器监听器
 * @property date Calendar
 * @property callback WVJBResponseCallback?
 * @property sdf SimpleDateFormat
 */
internal class DatePickerListener(private val date: Calendar,
                                 private val callback: CustomWebView.WVJBResponseCallback?,
                                 private val sdf: SimpleDateFormat) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // month is zero-based, which matches Calendar.MONTH, so it is set as is. The hour
        // and minute already in date are kept.
        date.set(Calendar.YEAR, year)
        date.set(Calendar.MONTH, month)
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        // The web side gets the picked date in sdf's pattern.
        callback?.onExResult(sdf.format(date.time))
        Logger.d("datePicker==${sdf.format(date.time)}")
    }

}
