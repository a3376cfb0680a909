/*
 * Decides whether carousel dialing may go ahead, based on how many SIM cards the device has. If
 * carousel is off, it returns the data unchanged instead of null. Otherwise it counts SIM cards in
 * a callback. With enough cards it forwards the data itself via continueProcess and returns null.
 * Too few cards, or an exception from the check, are logged to a push-service topic chosen by
 * push_type.
 */
package com.dravozo.aike.recording.callphone.callphoneprocess

import com.dravozo.aike.lxytool.GsonUtil
import com.dravozo.aike.lxytool.checkSimNum
import com.dravozo.aike.recording.callphone.callphoneprocess.base.ACallPhoneProcess
import com.dravozo.aike.recording.cosnt.HandleLogEntity
import com.dravozo.aike.recording.entities.databean.CallPhoneData
import com.dravozo.aike.recording.entities.databean.EnableCarouselData
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.log.LogUtil
import org.greenrobot.eventbus.EventBus

/**
 *@Description: 处理轮拨相关
 */
class CarouselDataProcess(nextCallPhoneProcess: ACallPhoneProcess? = null) : ACallPhoneProcess(nextCallPhoneProcess) {

    override fun process(callPhoneData: CallPhoneData?, listener: (String, Int, String) -> Unit): CallPhoneData? {
        // Both the data and its dialMsgBean must be non-null; if either is null this throws before
        // any check.
        val dialMsgBean = callPhoneData!!.dialMsgBean!!
        //是否开启了轮拨
        if (!dialMsgBean.enable_carousel) return callPhoneData

        // msg collects a log prefix, and the SIM-count or exception detail is appended to it
        // before posting.
        var msg = "PC调起APP拨号，"
        try {
            //判断sim卡数量
            checkSimNum(InitContentProvider.application, true) {
                // With fewer than two SIM cards, log the failure, post EnableCarouselData(true)
                // and stop the chain. Two or more cards continue it.
                if (it == 0 || it == 1) {
                    val dialMsgJson = GsonUtil.gsonString(dialMsgBean)
                    msg += "调起失败：sim卡检测到 ${it} 张，$dialMsgJson"

                    // Only push_type 11 and 12 are logged, each to its own event; any other type
                    // posts no log but still posts EnableCarouselData.
                    if (dialMsgBean.push_type == 11) {
                        LogUtil.postLogPushServiceTopic(HandleLogEntity.EVENT_MESSAGE_PUSH_TAKE_CALL, msg + "," + dialMsgBean.call_id)
                    } else if (dialMsgBean.push_type == 12) {
                        LogUtil.postLogPushServiceTopic(HandleLogEntity.EVENT_MESSAGE_PUSH_TAKE_PUBLIC_CALL, msg + "," + dialMsgBean.call_id)
                    }

                    EventBus.getDefault().post(EnableCarouselData(true))
                    return@checkSimNum
                }
                continueProcess(callPhoneData, listener)
            }
        } catch (e: Exception) {
            // Reached only if checkSimNum throws; nothing is posted to EventBus and the chain is
            // not continued.
            msg += "调起失败：sim卡检测失败：${e.message}"

            if (dialMsgBean.push_type == 11) {
                LogUtil.postLogPushServiceTopic(HandleLogEntity.EVENT_MESSAGE_PUSH_TAKE_CALL, msg + "," + dialMsgBean.call_id)
            } else if (dialMsgBean.push_type == 12) {
                LogUtil.postLogPushServiceTopic(HandleLogEntity.EVENT_MESSAGE_PUSH_TAKE_PUBLIC_CALL, msg + "," + dialMsgBean.call_id)
            }
        }

        // The chain goes on only through continueProcess above, once two SIM cards are found.
        return null
    }
}
