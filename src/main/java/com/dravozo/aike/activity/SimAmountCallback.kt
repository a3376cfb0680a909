/*
 * Builds a PhoneInfoData from a SIM count and replies to the web page in one of two forms, chosen
 * by which constructor was used.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.PhoneInfoData
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.widget.CustomWebView
import com.orhanobut.logger.Logger

/**
 * SIM数量
 * @property parent SimNumClickListener
 * @property callback WVJBResponseCallback? (used when there is no parent listener)
 */
internal class SimAmountCallback private constructor(
    private val parent: SimNumClickListener?,
    private val callback: CustomWebView.WVJBResponseCallback?
): (Int) -> Unit {
    /**
     * Used from a dialog click, this form sends the reply to the parent's callback, and the reply
     * carries only the SIM count.
     */
    constructor(parent: SimNumClickListener) : this(parent, null)
    /**
     * Used directly with a callback, this form adds the push client id from AppConfig to the reply
     * and logs the data even when callback is null.
     */
    constructor(callback: CustomWebView.WVJBResponseCallback?) : this(null, callback)

    override fun invoke(simAmount: Int) {
        if (parent != null) {
            val data = PhoneInfoData()
            data.simAmount = simAmount
            parent.callback?.onExResult(data)
            return
        }
        PhoneInfoData().run {
            clientId = AppConfig.pushClientId
            this.simAmount = simAmount
            callback?.apply {
                onExResult(this@run)
            }
            Logger.d(this.toString())
        }
    }
}
