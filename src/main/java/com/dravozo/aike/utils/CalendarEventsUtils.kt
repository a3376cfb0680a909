/*
 * Writes an event, and optionally a reminder, into the system calendar provider. addCalendarEvent
 * uses the first calendar found or creates a local one, inserts the event, then inserts a reminder
 * row linked by the id taken from the returned event Uri. Every failure path ends as
 * callback(false), including exceptions such as a missing permission. The callback runs
 * synchronously on the caller's thread.
 */
package com.dravozo.aike.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import com.dravozo.aike.entity.AddCalendarEventBean
import java.util.TimeZone

/**
 * 系统日历：写入日程与提醒（需要日历读写权限）
 */
class CalendarEventsUtils private constructor() {

    /**
     * 写入一条日程；没有可用的日历账户时先建一个本地账户。结束时间早于开始时间时按一小时算。
     * callback(是否写入成功)
     */
    fun addCalendarEvent(context: Context, bean: AddCalendarEventBean, callback: (Boolean) -> Unit) {
        val ok = try {
            // If the query gives no row or no cursor, a local calendar is created; if that insert
            // fails too, nothing is written.
            val calendarId = findCalendarId(context) ?: createCalendar(context)
            if (calendarId == null) {
                false
            } else {
                // An end time not after the start becomes start plus 3,600,000 ms. For example,
                // start 1,000,000 with end 0 gives end 4,600,000.
                val end = if (bean.endTime > bean.startTime) bean.endTime else bean.startTime + 60 * 60 * 1000
                val event = ContentValues().apply {
                    put(CalendarContract.Events.CALENDAR_ID, calendarId)
                    put(CalendarContract.Events.TITLE, bean.title)
                    put(CalendarContract.Events.DESCRIPTION, bean.description)
                    put(CalendarContract.Events.EVENT_LOCATION, bean.location)
                    put(CalendarContract.Events.DTSTART, bean.startTime)
                    put(CalendarContract.Events.DTEND, end)
                    // remind is the number of minutes before the event. Any negative value means
                    // no alarm, while 0 still sets an alarm at the start time.
                    put(CalendarContract.Events.HAS_ALARM, if (bean.remind >= 0) 1 else 0)
                    put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                }
                val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, event)
                if (eventUri == null) {
                    false
                } else if (bean.remind >= 0) {
                    val reminder = ContentValues().apply {
                        // The new event's row id is the last path segment of the Uri the provider
                        // returns.
                        put(CalendarContract.Reminders.EVENT_ID, eventUri.lastPathSegment!!.toLong())
                        put(CalendarContract.Reminders.MINUTES, bean.remind)
                        put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                    }
                    // The result is true only if the reminder row was also inserted; the event
                    // itself stays written even when this insert fails.
                    context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            false
        }
        callback(ok)
    }

    /**
     * Takes the first calendar in the provider's order, with no filter on account or write access.
     */
    private fun findCalendarId(context: Context): Long? =
        context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
            null, null, null)?.use { if (it.moveToFirst()) it.getLong(0) else null }

    private fun createCalendar(context: Context): Long? {
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // 本地账户的日历须以同步适配器身份创建
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        // The new calendar's id is read from the returned Uri; null means the insert returned no
        // Uri.
        return context.contentResolver.insert(uri, values)?.lastPathSegment?.toLong()
    }

    companion object {
        private const val ACCOUNT_NAME = "aike"

        @JvmField
        val instance = CalendarEventsUtils()
        fun getInstance(): CalendarEventsUtils = instance
    }
}
