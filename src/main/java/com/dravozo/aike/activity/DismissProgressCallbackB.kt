/*
 * Dismisses the activity's progress dialog whenever it is invoked, whatever success flag or
 * progress number arrives.
 */
package com.dravozo.aike.activity

/**
 * 关闭进度弹窗回调
 * @property activity BaseActivity
 */
internal class DismissProgressCallbackB(private val activity: BaseActivity) : (Boolean, Int) -> Unit {
    override fun invoke(success: Boolean, progress: Int) {
        activity.dismissProgress()
    }
}
