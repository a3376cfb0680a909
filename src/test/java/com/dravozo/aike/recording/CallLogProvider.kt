/*
 * Answers any query with rows from the shared companion list. The columns are the projection, or
 * only NUMBER if none is given. When selectionArgs are present, rows must match the number in the
 * first arg and the type in the second. Matching rows come newest date first. Inserts, updates and
 * deletes change nothing.
 */
package com.dravozo.aike.recording

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CallLog

/** Test stand-in for the phone's call log (authority "call_log"): rows given in [rows]; selection is number and type. */
class CallLogProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cols = projection ?: arrayOf(CallLog.Calls.NUMBER)
        val cursor = MatrixCursor(cols)
        // The selection text itself is ignored. With args present, at least two are required, and
        // the type is compared as a string, so type 2 matches "2".
        rows.filter { selectionArgs == null || (it[CallLog.Calls.NUMBER] == selectionArgs[0] && it[CallLog.Calls.TYPE].toString() == selectionArgs[1]) }
            .sortedByDescending { it[CallLog.Calls.DATE] as Long }
            .forEach { row -> cursor.addRow(cols.map { row[it] ?: 0 }) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        /**
         * Shared across every query and every test, so rows stay until the list is cleared.
         */
        val rows = mutableListOf<Map<String, Any?>>()
        /**
         * Adds one row with a null cached name and returns the list's add result.
         */
        fun call(number: String, type: Int, date: Long, duration: Int) = rows.add(mapOf(CallLog.Calls.NUMBER to number,
            CallLog.Calls.TYPE to type, CallLog.Calls.DATE to date, CallLog.Calls.DURATION to duration, CallLog.Calls.CACHED_NAME to null))
    }
}
