/*
 * A FrameLayout that inflates its own title-bar layout into itself. It exposes setters for the
 * centre title, the right text button and its message badge, plus click callbacks for the left and
 * right texts.
 */
package com.dravozo.aike.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dravozo.aike.R

/**
 * 标题栏：左侧返回、中间标题、右侧文字按钮（带消息数角标）
 */
class AKTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface ClickListener {
        fun onClick()
    }

    private val tvLeft: TextView
    private val tvCenter: TextView
    private val tvRight: TextView
    private val tvMsgCount: TextView

    init {
        // attachToRoot true adds the inflated layout as a child of this view, so the findViewById
        // calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_ak_title_bar, this, true)
        tvLeft = findViewById(R.id.vTitleLeft)
        tvCenter = findViewById(R.id.vTitleCenter)
        tvRight = findViewById(R.id.vTitleRightTv)
        tvMsgCount = findViewById(R.id.vTitleMsgCount)
    }

    fun setCenterText(text: String) {
        tvCenter.text = text
    }

    fun getCenterText(): String = tvCenter.text.toString()

    fun setLeftClick(l: ClickListener) {
        // Each call replaces the earlier click listener on the left text.
        tvLeft.setOnClickListener { l.onClick() }
    }

    fun setRightText(text: String) {
        tvRight.text = text
    }

    fun setRightTvClick(l: ClickListener) {
        tvRight.setOnClickListener { l.onClick() }
    }

    fun setRightTvVisibility(visible: Boolean) {
        tvRight.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** 右侧角标，count<=0 时隐藏 */
    fun setMsgCount(count: Int) {
        // Counts above 99 show 99+, so 150 shows 99+ and 5 shows 5. The text is set even for 0 or
        // negative counts, but the view is then gone.
        tvMsgCount.text = if (count > 99) "99+" else count.toString()
        tvMsgCount.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
