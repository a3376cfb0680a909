/*
 * Prints recording logs to Android logcat under one tag, and only while showLog is true; debug
 * lines get a "recording debug:" prefix, while errors and info pass unchanged.
 */
package com.dravozo.aike.recording.log

import android.util.Log

import com.dravozo.aike.recording.log.base.Print

class ConsolePrint(showLog: Boolean) : Print(showLog) {
    private val TAG: String = "ConsolePrint"

    override fun d(msg: String) {
        if (showLog) {
            Log.d(TAG, "recording debug:" + msg)
        }
    }

    override fun e(msg: String) {
        if (showLog) {
            Log.e(TAG, msg)
        }
    }

    override fun i(msg: String) {
        if (showLog) {
            Log.i(TAG, msg)
        }
    }
}
