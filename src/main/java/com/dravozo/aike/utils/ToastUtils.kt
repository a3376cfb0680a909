/*
 * Shows toasts from any thread through one shared instance. showToast runs _showToast directly on
 * the main thread and otherwise posts it to a main-looper Handler. _showToast then builds the
 * toast from a string, a resource id or a view.
 */
package com.dravozo.aike.utils

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.dravozo.aike.AKApplication

class ToastUtils private constructor() {

    /**
     * Built when the holder is first accessed, and JVM class initialisation creates it only once.
     */
    private object SingletonHolder {
        val holder = ToastUtils()
    }

    /**
     * 显示Toast
     */
    fun showToast(
        msg: Any,
        duration: Int = Toast.LENGTH_SHORT,
        offSet: Boolean = false,
        gravity: Int = Gravity.BOTTOM,
        xOff: Int = 0,
        yOff: Int = 0,
    ) {
        // The toast is always built and shown on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _showToast(msg, duration, offSet, gravity, xOff, yOff)
        } else {
            Handler(Looper.getMainLooper()).post {
                _showToast(msg, duration, offSet, gravity, xOff, yOff)
            }
        }

    }

    private fun _showToast(
        msg: Any,
        duration: Int,
        offSet: Boolean,
        gravity: Int,
        xOff: Int,
        yOff: Int,
    ) {
        // It starts with empty text and short duration, so any other msg type shows empty text.
        val toast = Toast.makeText(AKApplication.instance, "", Toast.LENGTH_SHORT)
        when (msg) {
            is String -> {
                toast.setText(msg)
            }

            is Int -> {
                // An Int is read as a string resource id, and an unknown id makes getString throw.
                toast.setText(AKApplication.instance.resources.getString(msg))
            }

            is View -> {
                toast.view = msg
            }
        }
        // LENGTH_SHORT is already set by makeText.
        if (duration != Toast.LENGTH_SHORT) {
            toast.setDuration(duration)
        }
        if (offSet) {
            // gravity and the offsets take effect only when offSet is true.
            toast.setGravity(gravity, xOff, yOff)
        }
        toast.show()
    }

    companion object {
        val instance: ToastUtils = SingletonHolder.holder
    }
}
