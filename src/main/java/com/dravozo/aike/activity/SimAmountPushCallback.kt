/*
 * Replies through the SimNumCheckClickListener's callback with a PhoneInfoData that holds both the
 * push client id from AppConfig and the SIM count, then logs that data.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.PhoneInfoData
import com.dravozo.aike.utils.onExResult
import com.orhanobut.logger.Logger

/**
 * 返回推送ID和SIM数量
 * @property parent SimNumCheckClickListener
 */
internal class SimAmountPushCallback(private val parent: SimNumCheckClickListener): (Int) -> Unit {
    override fun invoke(simAmount: Int) {
        val data = PhoneInfoData()
        data.clientId = AppConfig.pushClientId
        data.simAmount = simAmount
        parent.callback?.onExResult(data)
        Logger.d(data.toString())
    }
}
