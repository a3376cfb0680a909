package com.dravozo.aike.keepalive.floatingwindow

import android.content.Context
import android.view.LayoutInflater
import com.dravozo.aike.R

object FloatingWindow {
    fun showFloat(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.window_view, null)
        val info = FloatWindow.WindowInfo(view = view)
        // A 10 by 10 pixel window at the top-left corner.
        info.width = 10
        info.height = 10
        FloatWindow.show(context, info, 0, 0)
    }
}
