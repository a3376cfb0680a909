/*
 * Fetches connected calls that have no recording and turns each into a recall record, updating a
 * stored recall with the same callId or inserting a new one. Each record whose start time parses
 * is saved with status 2, announced through EventBus and appended to AudioProcessQueue. A record
 * whose start time cannot be parsed is only logged.
 */
package com.dravozo.aike.recording.uploadrecord

import com.dravozo.aike.lxytool.DateUtils
import com.dravozo.aike.lxytool.GsonUtil
import com.dravozo.aike.recording.entities.databean.TellCallUpdateEvent
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.network.interfacerequest.RequestManager
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import org.greenrobot.eventbus.EventBus

object ReCallAudioLoopUpload {
    /**
     * Keeps the lookup-then-insert for a callId in one callback from interleaving with another
     * callback run.
     */
    private  val lock = Any()
    fun upload(){
        RequestManager.listCallRecordConnectedNoRecording{

                synchronized(lock){
                    if (it.isNullOrEmpty()){
                        return@listCallRecordConnectedNoRecording
                    }
                    it.forEach {
                        val recallRecords = SalesDynamicsManager.instance.getDataWithCallIdAndReCall(it.callId)
                        var sales:SalesDynamicsModel
                        var add = false
                        // A stored recall is reused, so a repeat fetch updates that record instead
                        // of adding a second one.
                        if (!recallRecords.isNullOrEmpty()){
                            sales = recallRecords[0]
                        }else{
                            sales = SalesDynamicsModel()
                            add = true
                        }

                        sales.itemId = it.id
                        sales.callId = it.callId
                        sales.dialType = "incoming"
                        sales.phoneTalkingTime = System.currentTimeMillis()
                        sales.phoneNumber = it.callingNumber
                        sales.createTime = DateUtils.instance.string2Millis(it.beginTime)

                        //默认格式解析失败时按精确到分钟的格式再解析一次
                        if (sales.createTime == -1L){
                            sales.createTime = DateUtils.instance.string2Millis(it.beginTime,DateUtils.instance.getSimpleDateFormat("yyyy-MM-dd HH:mm"))
                        }

                        // If the value is still -1 after both formats, the record is neither saved
                        // nor queued.
                        if (sales.createTime == -1L){
                            LogUtil.d("电信回拨数据beginTime时间格式异常：$it,${sales.callId}")
                        }else {
                            // Adds one minute (60,000) past releaseTime; for example, a
                            // releaseTime of 1,000,000 gives an endTime of 1,060,000.
                            sales.endTime = it.releaseTime + 1000 * 60
                            sales.duration = (it.talkTime)
                            sales.status = 2
                            // With isReCall set, AudioProcessQueue.retryFailModel skips this
                            // record.
                            sales.isReCall = true

                            if (add) {
                                SalesDynamicsManager.instance.insertData(sales)
                            } else {
                                SalesDynamicsManager.instance.upDataModel(sales)
                            }

                            EventBus.getDefault()
                                    .post(TellCallUpdateEvent(sales.callId,false,true,0,"录音上传中",false,GsonUtil.gsonString(sales)))
                            // The record starts at once if the queue was empty; otherwise it waits
                            // its turn.
                            AudioProcessQueue.instance.addUpLoadModel(sales)
                        }
                    }
                }
        }
    }
}
