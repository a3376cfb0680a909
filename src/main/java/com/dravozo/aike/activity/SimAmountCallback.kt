package com.dravozo.aike.activity

import com.dravozo.aike.entity.PhoneInfoData
import com.dravozo.aike.utils.onExResult

/**
 * SIM数量
 * @property parent SimNumClickListener
 */
internal class SimAmountCallback(private val parent: SimNumClickListener): (Int) -> Unit {
    /**
     * Only the SIM count is set. Unlike SimAmountPushCallback, no client id is sent.
     */
    override fun invoke(simAmount: Int) {
        val data = PhoneInfoData()
        data.simAmount = simAmount
        parent.callback?.onExResult(data)
    }
}
