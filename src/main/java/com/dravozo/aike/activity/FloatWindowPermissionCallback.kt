/*
 * Decides how to go on once it is known whether the app may draw overlays. If it may, the
 * presenter's screen pop-up runs at once. If not, a dialog opens whose two buttons route to the
 * settings listener and the cancel listener.
 */
package com.dravozo.aike.activity

import android.app.AlertDialog
import com.dravozo.aike.R

class FloatWindowPermissionCallback(val presenter: MainPresenter): (Boolean) -> Unit {
    override fun invoke(canDrawOverlays: Boolean) {
        if (!canDrawOverlays) {
            // The dialog is not cancelable, so it closes only through a button, and the presenter
            // or the view always gets the user's choice.
            AlertDialog.Builder(presenter.mView.context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage(presenter.mView.context.getString(R.string.message_permission_float_window))
                .setPositiveButton("去打开", FloatWindowGoSettingsClickListener(this))
                .setNegativeButton("取消", FloatWindowCancelClickListener(this))
                .show()
        } else {
            presenter.screenPopUp()
        }
    }
}
