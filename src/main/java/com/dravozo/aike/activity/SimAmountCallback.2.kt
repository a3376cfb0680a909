package com.dravozo.aike.activity

import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.entity.PhoneInfoData
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.widget.CustomWebView
import com.orhanobut.logger.Logger

class SimAmountCallback(private val callback: CustomWebView.WVJBResponseCallback?): (Int) -> Unit {
    override fun invoke(simAmount: Int) {
        PhoneInfoData().run {
            clientId = AppConfig.getPushClientId()
            // The this. prefix is needed because the parameter shadows the property.
            this.simAmount = simAmount
            callback?.apply {
                // Here this@run is the PhoneInfoData, while plain this is the callback.
                onExResult(this@run)
            }
            Logger.d(this.toString())
        }
    }
}
