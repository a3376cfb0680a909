package com.dravozo.aike.keepalive.floatingwindow

import android.content.Context
import android.view.LayoutInflater
import com.dravozo.aike.R

object FloatingWindow {
    fun showFloat(context: Context) {
        // A later call reuses the window shown before, so only one overlay view is ever added.
        val info = FloatWindow.windowInfo ?: FloatWindow.WindowInfo(view = LayoutInflater.from(context).inflate(R.layout.window_view, null))
        // A 10 by 10 pixel window at the top-left corner.
        info.width = 10
        info.height = 10
        FloatWindow.show(context, info, 0, 0)
    }
}
