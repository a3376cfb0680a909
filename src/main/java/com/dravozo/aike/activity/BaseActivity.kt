/*
 * Keeps one progress dialog per activity, created on the first showProgress and reused after that.
 * Touches outside the dialog do not close it, and show, dismiss and the showing check each act
 * only on that one instance.
 */
package com.dravozo.aike.activity

import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * 页面基类：进度弹窗
 */
open class BaseActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    fun showProgress() {
        val dialog = progressDialog ?: ProgressDialog(this).apply {
            setMessage("加载中...")
            setCanceledOnTouchOutside(false)
        }.also { progressDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissProgress() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    fun isProgressShowing(): Boolean = progressDialog?.isShowing == true
}
