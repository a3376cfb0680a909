/*
 * Runs call data through a chain of handlers, each built with an optional next handler.
 * processPhone runs a subclass's process on the data and passes the result, with the same
 * listener, to the next handler. The chain stops when the data or its dialMsgBean is null.
 */
package com.dravozo.aike.recording.callphone.callphoneprocess.base

import com.dravozo.aike.recording.entities.databean.CallPhoneData

/**
 * 拨打电话的处理逻辑链
 *************************************************************************************************
 * 简述：
 *  每个过程处理完数据后交给下一个过程继续处理
 *  数据为空或没有拨号信息时不再往下处理
 *  新增处理的方法只需要继承本类，实现这里的process即可
 *************************************************************************************************
 */
abstract class ACallPhoneProcess(private var nextCallPhoneProcess: ACallPhoneProcess? = null) {

    /**
     * The returned data is what the next handler receives, so returning null ends the chain after
     * this step.
     */
    protected abstract fun process(
            callPhoneData: CallPhoneData?,
            listener: (dialNumber: String, time: Int, phoneFlag: String) -> Unit
    ): CallPhoneData?

    internal fun processPhone(
            callPhoneData: CallPhoneData?,
            listener: (dialNumber: String, time: Int, phoneFlag: String) -> Unit = { _, _, _ -> }
    ) {
        // Because of this guard, process is never called with null data or a null dialMsgBean.
        if (callPhoneData == null || callPhoneData.dialMsgBean == null) return
        val data = process(callPhoneData, listener)
        nextCallPhoneProcess?.processPhone(data, listener)
    }

    /**
     * 继续调用拨打电话的流程
     */
    fun continueProcess(
            callPhoneData: CallPhoneData?,
            listener: (dialNumber: String, time: Int, phoneFlag: String) -> Unit = { _, _, _ -> }
    ) {
        // Skips this handler's own process, and the next handler still applies the null check.
        nextCallPhoneProcess?.processPhone(callPhoneData, listener)
    }
}
