/*
 * Drives a two-step date-then-time pick: once the date dialog sets year, month and day on the
 * shared Calendar, a 24-hour TimePickerDialog opens, and its listener finishes the same Calendar
 * and sends the formatted text to the page.
 */
package com.dravozo.aike.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import com.dravozo.aike.widget.CustomWebView
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 日期时间选择器监听器
 * @property date Calendar
 * @property callback WVJBResponseCallback?
 * @property sdf SimpleDateFormat
 */
internal class DateTimePickerListener(private val presenter: MainPresenter,
                                     val date: Calendar,
                                     val callback: CustomWebView.WVJBResponseCallback?,
                                     val sdf: SimpleDateFormat) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        date.set(Calendar.YEAR, year)
        date.set(Calendar.MONTH, month)
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        // The dialog starts at the hour and minute already in date, and DateTimePickerTimeListener
        // reads date, callback and sdf from this object.
        TimePickerDialog(presenter.mView.context, DateTimePickerTimeListener(this), date.get(Calendar.HOUR_OF_DAY),
                date.get(Calendar.MINUTE), true).show()
    }

}
