/*
 * A lazily created singleton that sends a FayeData message through RequestManager.pushFaye. It
 * sends only while RecordHelper reports a call task state and user info is available, and it sets
 * the message's user id first.
 */
package com.dravozo.aike.recording.utils

import com.dravozo.aike.recording.RecordHelper
import com.dravozo.aike.recording.entities.databean.FayeData
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.network.interfacerequest.RequestManager
import kotlin.LazyThreadSafetyMode

class FayeNotification {

    companion object {
        val instance: FayeNotification by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FayeNotification()
        }
    }



    fun report(msgData: FayeData) {
        if (!RecordHelper.getInstance().isCallTaskState){
            LogUtil.d("不是PC端批量拨号不上报,${msgData.call_id}")
            return
        }
        if (getUserId() == -1L) {
            LogUtil.d("userId 为空不上报,${msgData.call_id}")
            return
        }
        msgData.user_id = getUserId()
        RequestManager.pushFaye(msgData)
    }

    private fun getUserId(): Long {
        // -1 means no user info, so a real id of -1 would also block the report.
        return RequestManager.getUserInfo()?.id ?: -1
    }
}
