/*
 * Saves the finished sqlBean to the local database, then advances the chain itself and returns
 * null. It needs a sqlBean from an earlier step; without one it shows a toast and stops.
 */
package com.dravozo.aike.recording.callphone.callphoneprocess

import com.dravozo.aike.lxytool.toast
import com.dravozo.aike.recording.callphone.callphoneprocess.base.ACallPhoneProcess
import com.dravozo.aike.recording.cosnt.HandleLogEntity
import com.dravozo.aike.recording.entities.databean.CallPhoneData
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.sql.SalesDynamicsManager

/**
 *@Description: 保存本地数据库
 */
class SaveSqlProcess(nextCallPhoneProcess: ACallPhoneProcess? = null) : ACallPhoneProcess(nextCallPhoneProcess) {

    override fun process(callPhoneData: CallPhoneData?, listener: (String, Int, String) -> Unit): CallPhoneData? {
        val sqlBean = callPhoneData!!.sqlBean
        if (sqlBean == null) {
            toast("本地数据异常")
            return null
        }
        // status 1 is set before the insert so that the stored row carries it.
        sqlBean.status = 1
        LogUtil.postLogSalesDynamics(HandleLogEntity.EVENT_CREATE_SALES_DYNAMICS, sqlBean.callId, "保存呼出通话流水到本地数据库,通话条目id:${sqlBean.itemId}")
        // The row id from insertData is written back, so the next step receives the stored id.
        sqlBean.id = SalesDynamicsManager.getInstance().insertData(sqlBean)

        continueProcess(callPhoneData, listener)

        return null
    }

}
