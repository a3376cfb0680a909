/*
 * Shows a two-button confirm dialog; create returns a Builder, the Builder collects the texts and
 * click handlers, and build passes them to the private constructor. The layout is set and the
 * views are filled in onCreate, so the texts appear only once the dialog is first shown, for
 * example through shown, which returns the dialog for chaining. Any text left null or empty keeps
 * the layout's default. A SpannableString message overrides the plain one and makes its links
 * clickable. Touches outside the dialog do not close it.
 */
package com.dravozo.aike.lxytool

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dravozo.aike.R

/**
 * 用于确认选择框，或者有信息需要确认之类的。
 */
class CustomAlertDialog private constructor(
    context: Context,// 上下文
    private val TITLE: String?,// 标题
    private val MESSAGE: String?,// 内容
    private val SMESSAGE: SpannableString?,// 内容文本
    private val CONFIRMTEXT: String?,// 确认按键的文本
    private val CANCELTEXT: String?,// 取消按键的文本
    private val ONCONFIRMCLICKLISTENER: onConfirmClickListener?,// 点击确认触发的事件
    private val ONCANCELCLICKLISTENER: onCancelClickListener?,// 点击取消触发的事件
) : Dialog(context, R.style.MyUsualDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_view)
        setCanceledOnTouchOutside(false)
        initView()
    }

    // 遍历获取相应控件
    private fun initView() {
        val btnConfirm = findViewById<Button>(R.id.btn_confirm)
        val btnCancel = findViewById<Button>(R.id.btn_cancel)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvMessage = findViewById<TextView>(R.id.tv_message)

        // 赋值
        if (!TextUtils.isEmpty(TITLE)) tvTitle.text = TITLE
        if (!TextUtils.isEmpty(MESSAGE)) tvMessage.text = MESSAGE
        // This is checked after MESSAGE, so when both are set the spannable text wins; the link
        // movement method lets ClickableSpans in it respond to taps.
        if (SMESSAGE != null) {
            tvMessage.movementMethod = LinkMovementMethod.getInstance()
            tvMessage.text = SMESSAGE
        }
        if (!TextUtils.isEmpty(CONFIRMTEXT)) btnConfirm.text = CONFIRMTEXT
        if (!TextUtils.isEmpty(CANCELTEXT)) btnCancel.text = CANCELTEXT

        // 设置事件
        btnConfirm.setOnClickListener {
            // Both buttons are always shown; one without a listener just closes the dialog. A
            // given listener must dismiss it itself.
            if (ONCONFIRMCLICKLISTENER == null) {
                dismiss()
                return@setOnClickListener
            }
            ONCONFIRMCLICKLISTENER.onClick(it)

        }

        btnCancel.setOnClickListener {
            if (ONCANCELCLICKLISTENER == null) {
                dismiss()
                return@setOnClickListener
            }
            ONCANCELCLICKLISTENER.onClick(it)
        }
    }

    interface onConfirmClickListener {
        fun onClick(view: View)
    }

    interface onCancelClickListener {
        fun onClick(view: View)
    }

    fun shown() = apply { show() }

    /**
     * Valid only after onCreate has set the layout, that is, after the dialog has first been
     * shown; before that, no such view exists.
     */
    fun getMsgTextView(): TextView {
        return findViewById(R.id.tv_message)
    }


    /**
     * Each setter stores its value and returns the same Builder. Nothing is checked, so build may
     * run with every field null, which gives the layout's default texts and buttons that only
     * dismiss.
     */
    class Builder(private val mContext: Context) {
        private var mTitle: String? = null
        private var mMessage: String? = null
        private var mSMessage: SpannableString? = null
        private var mConfirmText: String? = null
        private var mCancelText: String? = null

        private var mOnConfirmClickListener: onConfirmClickListener? = null
        private var mOnCcancelClickListener: onCancelClickListener? = null

        // 构造器
        fun setTitle(title: String?): Builder {
            mTitle = title
            return this
        }

        // 构造器
        fun setMessage(message: String?): Builder {
            mMessage = message
            return this
        }

        // 构造器
        fun setSMessage(message: SpannableString?): Builder {
            mSMessage = message
            return this
        }

        // 构造器
        fun setOnConfirmClickListener(confirmText: String?, confirmclickListener: onConfirmClickListener?): Builder {
            mConfirmText = confirmText
            mOnConfirmClickListener = confirmclickListener
            return this
        }

        // 构造器
        fun setOnCancelClickListener(cancelText: String?, onCancelclickListener: onCancelClickListener?): Builder {
            mCancelText = cancelText
            mOnCcancelClickListener = onCancelclickListener
            return this
        }

        /**
         * Each call creates a new dialog from the current values, so the Builder can be reused.
         */
        fun build(): CustomAlertDialog {
            return CustomAlertDialog(
                mContext,
                mTitle,
                mMessage,
                mSMessage,
                mConfirmText,
                mCancelText,
                mOnConfirmClickListener,
                mOnCcancelClickListener
            )
        }
    }

    companion object {
        fun create(context: Context): Builder {
            return Builder(context)
        }
    }

}
