/*
 * A two-button alert dialog assembled through a fluent builder. create(context) returns a Builder
 * whose setters collect a title, a plain or spannable message, button labels and listeners, and
 * build() passes them all to the private constructor. The views are filled only in onCreate, which
 * runs when the dialog is first created or shown. initView copies only non-empty values onto the
 * layout, so wherever a value was null or empty the layout's own text stays.
 */
package com.dravozo.aike.widget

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

class CustomAlertDialog private constructor(context: Context,
                                            private val TITLE: String?,
                                            private val MESSAGE: String?,
                                            private val SMESSAGE: SpannableString?,
                                            private val CONFIRMTEXT: String?,
                                            private val CANCELTEXT: String?,
                                            private val ONCONFIRMCLICKLISTENER: onConfirmClickListener?,
                                            private val ONCANCELCLICKLISTENER: onCancelClickListener?
) : Dialog(context, R.style.MyUsualDialog) {

    /**
     * Each setter stores one value and returns the same builder. A second call to a setter
     * overwrites the first value, and build() may be called more than once to make separate
     * dialogs that share the same listeners.
     */
    class Builder(private val mContext: Context) {

        private var mTitle: String? = null
        private var mMessage: String? = null
        private var mSMessage: SpannableString? = null
        private var mConfirmText: String? = null
        private var mCancelText: String? = null
        private var mOnConfirmClickListener: onConfirmClickListener? = null
        private var mOnCcancelClickListener: onCancelClickListener? = null

        fun setTitle(title: String?): Builder {
            this.mTitle = title
            return this
        }

        fun setMessage(message: String?): Builder {
            this.mMessage = message
            return this
        }

        fun setSMessage(message: SpannableString?): Builder {
            this.mSMessage = message
            return this
        }

        /**
         * The label and the listener are set together. A null listener keeps the default
         * behaviour, where the button only dismisses the dialog.
         */
        fun setOnConfirmClickListener(confirmText: String?,
                                      confirmclickListener: onConfirmClickListener?): Builder {
            this.mConfirmText = confirmText
            mOnConfirmClickListener = confirmclickListener
            return this
        }

        fun setOnCancelClickListener(cancelText: String?,
                                     onCancelclickListener: onCancelClickListener?): Builder {
            this.mCancelText = cancelText
            this.mOnCcancelClickListener = onCancelclickListener
            return this
        }

        fun build(): CustomAlertDialog = CustomAlertDialog(mContext,
                mTitle, mMessage,mSMessage,
                mConfirmText, mCancelText,
                mOnConfirmClickListener, mOnCcancelClickListener)
    }

    interface onConfirmClickListener {
        fun onClick(v: View)
    }

    interface onCancelClickListener {
        fun onClick(v: View)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_view)
        // Only taps outside the dialog are blocked here. setCancelable is not touched, so the back
        // key can still cancel the dialog.
        setCanceledOnTouchOutside(false)
        //得到dialog界面上的两个按钮，设置响应事件
        initView()
    }

    /**
     * Only usable after onCreate has set the content view. Before that the lookup finds nothing
     * and the cast throws.
     */
    fun getMsgTextView() = findViewById<TextView>(R.id.tv_message) as TextView

    private fun initView() {
        val btnConfirm = findViewById<Button>(R.id.btn_confirm)
        val btnCancel = findViewById<Button>(R.id.btn_cancel)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvMessage = findViewById<TextView>(R.id.tv_message)

        if (!TextUtils.isEmpty(TITLE)) {
            tvTitle.text = TITLE
        }

        if (!TextUtils.isEmpty(MESSAGE)) {
            tvMessage.text = MESSAGE
        }
        // This check comes after the plain message, so when both are set the spannable text wins.
        // LinkMovementMethod makes its ClickableSpans react to taps.
        if (SMESSAGE != null) {
            tvMessage.movementMethod = LinkMovementMethod.getInstance()
            tvMessage.text=SMESSAGE
        }

        if (!TextUtils.isEmpty(CONFIRMTEXT)) {
            btnConfirm.text = CONFIRMTEXT
        }
        if (!TextUtils.isEmpty(CANCELTEXT)) {
            btnCancel.text = CANCELTEXT
        }

        btnConfirm.setOnClickListener {
            // onClick returns Unit, so the elvis branch runs only when no listener was given;
            // the button then just closes the dialog. A given listener has to dismiss it itself.
            ONCONFIRMCLICKLISTENER?.onClick(it)?:dismiss()
        }

        // Same rule as the confirm button: a given cancel listener must dismiss the dialog itself.
        btnCancel.setOnClickListener {
            ONCANCELCLICKLISTENER?.onClick(it)?:dismiss()
        }
    }

    /**
     * Gives the same result as calling Builder(context) directly.
     */
    companion object {
        fun create(context: Context): Builder {
            return Builder(context)
        }
    }

    /**
     * Shows the dialog and returns it, so a call chain can end with a reference to the visible
     * dialog.
     */
    fun shown(): CustomAlertDialog {
        show()
        return this
    }

}
