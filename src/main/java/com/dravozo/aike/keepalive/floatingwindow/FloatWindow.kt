/*
 * Shows one view as a system overlay window anchored at the screen's top-left. The object
 * remembers the last WindowInfo and Context given to show, and createLayoutParam reads both, so
 * show stores them before building the params. WindowInfo carries the view, its size and the
 * params last applied. If the view is already attached, show rebuilds the params but does not add
 * the view again.
 */
package com.dravozo.aike.keepalive.floatingwindow

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager

internal object FloatWindow {
    private var context: Context? = null
    /*悬浮窗视图信息集*/
    var windowInfo: WindowInfo? = null

    /**
     * Default x and y reuse the position stored in windowInfo's params, or 0 when there are none;
     * a second show(ctx, info) keeps the old spot.
     */
    fun show(context: Context, windowInfo: WindowInfo?, x: Int = windowInfo?.layoutParams?.x.value(), y: Int = windowInfo?.layoutParams?.y.value()) {
        // A null info or view returns before any state changes, so the earlier window stays
        // recorded.
        if (windowInfo == null) return
        if (windowInfo.view == null) return
        FloatWindow.windowInfo = windowInfo
        FloatWindow.context = context
        windowInfo.layoutParams = createLayoutParam(x, y)
        // addView on a view that already has a parent throws, so it is only added once; hasParent
        // is true here only through view.parent, since layoutParams was just set.
        if (!windowInfo.hasParent()) {
            (FloatWindow.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(windowInfo.view, windowInfo.layoutParams)
        }
    }

    private fun createLayoutParam(x: Int, y: Int): WindowManager.LayoutParams {
        // From show, context is always set first, so this branch only matters for other callers.
        if (context == null) {
            return WindowManager.LayoutParams()
        }
        val params = WindowManager.LayoutParams()
        // TYPE_APPLICATION_OVERLAY needs API 26 (TYPE_PHONE before it) and the draw-over-other-apps permission.
        params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        params.format = PixelFormat.TRANSLUCENT
        // NOT_FOCUSABLE lets keys and focus go to the windows below; NO_LIMITS lets the window
        // extend past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        params.gravity = Gravity.START or Gravity.TOP
        // Unset sizes come out as 0, which gives a zero-sized window rather than wrap or match.
        params.width = windowInfo?.width.value()
        params.height = windowInfo?.height.value()
        params.x = x
        params.y = y
        return params
    }

    internal class WindowInfo(var view: View?) {
        var layoutParams: WindowManager.LayoutParams? = null
        var width: Int = 0
        var height: Int = 0

        fun hasView(): Boolean {
            // A view counts only once params exist, so a WindowInfo that was never shown reports
            // false.
            return view != null && layoutParams != null
        }

        fun hasParent(): Boolean {
            return hasView() && this.view?.parent != null;
        }
    }

    /**
     * Declared inside the object, this extension is usable only where FloatWindow is in scope.
     */
    fun Int?.value(): Int {
        return this ?: 0
    }
}
