/*
 * Drives MainActivity's device-facing bridge handlers through H5Page. Each test posts a handler
 * name with JSON data, as the page's script would. It then acts on whatever the app opens
 * (pickers, dialogs, started activities, permission prompts) and reads the answer for that
 * callback id. Success and error answers are flattened by result into "kind:message". A fresh page
 * opens in setUp, and tearDown resets the static settings a test may change before closing it.
 * CalendarProvider records every insert so a test can read back what the app wrote.
 */
package com.dravozo.aike.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.CalendarContract
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.dravozo.aike.activity.H5Page.Companion.result
import com.dravozo.aike.constant.AppConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import java.util.Calendar

/** Stand-in for the phone's calendar provider: no calendar yet; inserts are kept in [inserted]. */
class CalendarProvider : ContentProvider() {
    /**
     * Returning true lets setupContentProvider register this provider as loaded.
     */
    override fun onCreate() = true
    /**
     * Every query answers an empty cursor with only the _ID column, so any lookup for an existing
     * calendar finds none.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(arrayOf(CalendarContract.Calendars._ID))
    /**
     * The returned id is the list size after adding: 1 for the first insert, 2 for the second, 3
     * for the third.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The !! operators throw on a null path or null values, so such an insert fails instead of
        // being recorded.
        inserted.add(uri.path!! to values!!)
        return ContentUris.withAppendedId(uri, inserted.size.toLong())
    }
    override fun getType(uri: Uri): String? = null
    /**
     * Deletes and updates change nothing and report zero rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Kept in the companion object, so it outlives each test until tearDown clears it. Read
         * with toMap, a later insert to the same path replaces an earlier one.
         */
        val inserted = mutableListOf<Pair<String, ContentValues>>()
    }
}

/** Pickers, location and map, calendar, record-audio permission, SIM count, incoming-call pop-up, calls. */
@RunWith(RobolectricTestRunner::class)
class DeviceHandlersTest {
    private lateinit var page: H5Page

    @Before
    fun setUp() {
        // The H5Page constructor starts its backend, logs in and opens MainActivity, so each test
        // begins on a ready screen.
        page = H5Page()
    }

    @After
    fun tearDown() {
        // These statics outlive the test. Resetting them means the next test starts with overlay
        // permission denied, the pop-up off, no recorded inserts and no push client id.
        ShadowSettings.setCanDrawOverlays(false)
        AppConfig.screenPopUpState = false
        CalendarProvider.inserted.clear()
        AppConfig.pushClientId = ""
        // Closed last; close stops the page's backend and clears the host and the user token.
        page.close()
    }

    /**
     * DatePickerDialog and TimePickerDialog are both AlertDialog subclasses, so this works for
     * them and plain alerts alike. The cast throws for any other dialog.
     */
    private fun DialogInterface.ok() = (this as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun datePickerOpensAtTheValueAndAnswersInTheFormat() {
        // The value is read with the given format, so the picker must open on that day.
        val cb = page.post("pickDate", """{"format":"yyyy-MM-dd","value":"2024-05-01"}""")
        val dialog = page.latestDialog as DatePickerDialog
        // Calendar months count from zero, so May is 4.
        assertEquals(4, dialog.datePicker.month)
        // Month 5 is June, so with yyyy-MM-dd the answer is 2024-06-15.
        dialog.updateDate(2024, 5, 15)
        dialog.ok()
        assertEquals("2024-06-15", page.answer(cb))
    }

    @Test
    fun timePickerWithAnUnreadableValueOpensAtNow() {
        // The value cannot be parsed as HH:mm, so the picker falls back to the current time
        // instead of failing.
        val cb = page.post("pickTime", """{"format":"HH:mm","value":"下午"}""")
        val dialog = page.latestDialog as TimePickerDialog
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), shadowOf(dialog).hourOfDay)
        // With HH:mm, 9 and 5 are padded to 09:05.
        dialog.updateTime(9, 5)
        dialog.ok()
        assertEquals("09:05", page.answer(cb))
    }

    @Test
    fun dateTimeIsPickedInTwoSteps() {
        val cb = page.post("pickDateTime", """{"format":"yyyy-MM-dd HH:mm","value":"2024-05-01 08:00"}""")
        // Confirming the date picker leads to a second dialog, a time picker. Idling the main
        // looper lets it appear before it is read as the latest dialog.
        page.latestDialog.ok()
        page.idle()
        val time = page.latestDialog as TimePickerDialog
        // Only the time changes, so the answer keeps the date 2024-05-01 and takes 17:30.
        time.updateTime(17, 30)
        time.ok()
        assertEquals("2024-05-01 17:30", page.answer(cb))
    }

    @Test
    fun locationIsAnswered() {
        // Both location permissions are granted first, so no prompt opens.
        page.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = page.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The GPS provider must be enabled and must hold a location, whose time is set to now.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.23; longitude = 121.47; time = System.currentTimeMillis()
        })
        // This answer is a plain JSON object with the coordinates, not a success or error wrapper.
        val answer = JSONObject(page.call("getLocation")!!)
        assertEquals(121.47, answer.getDouble("longitude"), 1e-6)
        assertEquals(31.23, answer.getDouble("latitude"), 1e-6)
    }

    @Test
    fun locationRefusedIsAnswered() {
        // Nothing is granted, so refused denies the prompt that getLocation opens, and the error
        // answer is returned.
        assertEquals("error:请求位置权限失败", result(page.refused { page.post("getLocation") }))
    }

    @Test
    fun placeIsShownOnTheMap() {
        val answer = page.call("showMapLocation", """{"latitude":31.23,"longitude":121.47,"desc":"人民广场","title":"客户地址"}""")
        assertEquals("success:打开地图成功", result(answer))
        // started skips the permission bridge activity and returns the map screen's intent.
        val map = page.started()!!
        assertEquals(MapLocationActivity::class.java.name, map.component!!.className)
        // The title from the data reaches the map screen under key_menu_title.
        assertEquals("客户地址", map.getStringExtra("key_menu_title"))
    }

    @Test
    fun calendarEventIsWrittenWithItsReminderInANewCalendar() {
        // Registers CalendarProvider under the calendar authority, so the app's inserts land in
        // CalendarProvider.inserted.
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        page.grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val answer = page.call("addCalendarEvent", """{"title":"回访王总","startTime":1714521600000,"remind":15}""")
        assertEquals("success:同步日历成功", result(answer))
        // Keyed by path, so the event is read from /events and its reminder from /reminders.
        val written = CalendarProvider.inserted.toMap()
        assertEquals("回访王总", written.getValue("/events").getAsString(CalendarContract.Events.TITLE))
        assertEquals(15, written.getValue("/reminders").getAsInteger(CalendarContract.Reminders.MINUTES))
    }

    @Test
    fun calendarRefusedIsAnswered() {
        // Only a title is given, but the permission denial decides the answer.
        assertEquals("error:获取日历权限失败", result(page.refused { page.post("addCalendarEvent", """{"title":"回访"}""") }))
    }

    @Test
    fun recordAudioPermissionIsAskedAndReported() {
        // Without a grant, the check still answers success, with false as its message.
        assertEquals("success:false", result(page.call("getRecordAudioPermission")))
        // Granted beforehand, so the request succeeds without a prompt.
        page.grant(Manifest.permission.RECORD_AUDIO)
        assertEquals("success:请求录音权限成功", result(page.call("requestRecordAudioPermission")))
    }

    @Test
    fun recordAudioRefusedIsAnswered() {
        assertEquals("error:请求录音权限失败", result(page.refused { page.post("requestRecordAudioPermission") }))
    }

    @Test
    fun simCountWithAndWithoutThePushClientId() {
        page.grant(Manifest.permission.READ_PHONE_STATE)
        // Two active subscriptions give simAmount 2.
        val sm = page.app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        shadowOf(sm).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo())
        AppConfig.pushClientId = "cid-9"
        // getSimNum leaves clientId empty even though a push client id is set; only
        // getSimNumAndClientId carries it.
        assertEquals("""{"clientId":"","simAmount":2}""", page.call("getSimNum"))
        assertEquals("""{"clientId":"cid-9","simAmount":2}""", page.call("getSimNumAndClientId"))
    }

    @Test
    fun simCountWithoutPhoneStatePermissionExplainsAsksAndAnswersNone() {
        // Without READ_PHONE_STATE the app first shows an explanation dialog. Confirming it opens
        // the permission prompt that refused denies, and the answer then reports zero SIMs with an
        // empty clientId.
        val answer = page.refused { page.post("getSimNum").also { page.latestDialog.ok() } }
        assertEquals("""{"clientId":"","simAmount":0}""", answer)
    }

    @Test
    fun screenPopUpIsSwitchedOnAtTheServer() {
        // Overlay permission is already granted, so no dialog stands between the call and its
        // success answer.
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals("success:开启来电弹屏成功", result(page.call("openScreenPopUp")))
        assertTrue(AppConfig.screenPopUpState)
    }

    @Test
    fun screenPopUpWithoutOverlayPermissionCanBeDeclined() {
        // Overlay permission is off after tearDown's reset, so the app first asks with a dialog.
        val cb = page.post("openScreenPopUp")
        (page.latestDialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals("error:用户取消开启来电弹屏", result(page.answer(cb)))
    }

    @Test
    fun screenPopUpIsSwitchedOnWhenTheUserAllowsTheOverlay() {
        val cb = page.post("openScreenPopUp")
        // Accepting the dialog opens the overlay settings screen, whose intent started returns.
        page.latestDialog.ok()
        val settings = page.started()!!
        // The permission is granted before the result arrives with RESULT_CANCELED. The success
        // answer shows the app goes by the permission itself, not by the result code.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(page.activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals("success:开启来电弹屏成功", result(page.answer(cb)))
        assertTrue(AppConfig.screenPopUpState)
    }

    @Test
    fun callsFromThePageWaitWhileTheLineIsBusy() {
        val tm = page.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // OFFHOOK means a call is in progress, so both call handlers show a toast instead of
        // dialing.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        page.post("tellCall", """{"call_id":"c-1"}""")
        page.post("tellCallPublic", """{"call_id":"c-2"}""")
        // One toast per post, two in total.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("正在拨号中，请勿重复拨打", ShadowToast.getTextOfLatestToast())
    }
}
