/*
 * Reacts to the calendar permission result for a web page's add-event request: on grant it asks
 * CalendarEventsUtils to add the event, and the page hears the outcome later through
 * CalendarSyncCallback.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.entity.AddCalendarEventBean
import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.utils.CalendarEventsUtils
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.widget.CustomWebView

/**
 * 添加日历
 * @property callback WVJBResponseCallback?
 */
internal class AddCalendarEventCallback(private val presenter: MainPresenter,
                                       val bean: AddCalendarEventBean, val callback: CustomWebView.WVJBResponseCallback?
): (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            // CalendarSyncCallback answers the page through this object's callback, so no reply is
            // sent here.
            CalendarEventsUtils.getInstance().addCalendarEvent(presenter.mView.context, bean, CalendarSyncCallback(this))
        } else {
            callback?.onExResult(WebBackError(WebBackBean("获取日历权限失败", 0)))
        }
    }
}
