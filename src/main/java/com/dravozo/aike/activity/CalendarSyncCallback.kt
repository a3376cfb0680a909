/*
 * Turns the calendar-add result from CalendarEventsUtils into a reply for the web page, sent
 * through the callback held by the parent AddCalendarEventCallback.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.entity.WebBackSuccess
import com.dravozo.aike.utils.onExResult

/**
 * 同步日历回调
 * @property parent AddCalendarEventCallback
 */
internal class CalendarSyncCallback(private val parent: AddCalendarEventCallback): (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            // Status 1 goes with success here, and the failure branch uses 0.
            parent.callback?.onExResult(WebBackSuccess(WebBackBean("同步日历成功", 1)))
        } else {
            parent.callback?.onExResult(WebBackError(WebBackBean("同步日历失败", 0)))
        }
    }
}
