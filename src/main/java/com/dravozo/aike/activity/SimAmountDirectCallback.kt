/*
 * Replies to the page with a PhoneInfoData that holds only the SIM count and no push client id,
 * and sends nothing when the callback is null.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.entity.PhoneInfoData
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.widget.CustomWebView

/**
 * SIM数量
 * @property callback WVJBResponseCallback?
 */
internal class SimAmountDirectCallback(private val callback: CustomWebView.WVJBResponseCallback?): (Int) -> Unit {
    override fun invoke(simAmount: Int) {
        val data = PhoneInfoData()
        data.simAmount = simAmount
        callback?.onExResult(data)
    }
}
