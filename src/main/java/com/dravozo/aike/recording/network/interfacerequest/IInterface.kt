package com.dravozo.aike.recording.network.interfacerequest

import com.dravozo.aike.recording.entities.databean.FayeData
import com.dravozo.aike.recording.entities.databean.ResponseUserInfo
import com.dravozo.aike.recording.network.interfacerequest.response.RecordConnectedNoRecording
import com.dravozo.aike.recording.network.interfacerequest.response.ResponseCreateDialLog
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel

/**
 * description：发送请求的接口方法
 */
interface IInterface {
    /**
     * @param request  拨号记录
     * @param relNumber  号码
     * @param listener 返回连接状态 成功还是失败(failed/success) 连接成功失败的id 连接成功的uuid
     * @param onSuccess 返回 ResponseCreateDialLog
     */
    fun createDialLogs(
        request: SalesDynamicsModel,
        relNumber: String,
        listener: (String, Int, String) -> Unit,
        onSuccess: (ResponseCreateDialLog) -> Unit
    )

    /**
     * @param phoneNumber 电话号码
     * @param onSuccess 返回是否为中间号
     * @param onCreateDialLog 创建拨号记录时回调
     */
    fun isMidPhone(
        phoneNumber: String,
        onSuccess: (Boolean) -> Unit,
        onCreateDialLog: (SalesDynamicsModel) -> Unit
    )

    /**
     * 文件保存路径
     */
    fun getRecordPath(): String

    /**
     * 上传到IK
     * model
     */
    fun upLoadToIk(
        model: SalesDynamicsModel,
        audioId: Int,
        audioTime: Int,
        audioExists: Boolean
    ): Boolean

    /**
     * 更新接通状态
     */
    fun updateIsConnected(
        model: SalesDynamicsModel,
        audioId: Int,
        audioTime: Int,
        audioExists: Boolean
    )

    /**
     * 上传到七牛
     */
    fun upLoadToQiNiu(model: SalesDynamicsModel): Boolean

    /**
     * app状态
     */
    fun isForeground(): Boolean

    /**
     * 用户信息
     */
    fun getUserInfo(): ResponseUserInfo?

    /**
     *
     * 获取通话记录里面已接通但无录音的
     */
    fun listCallRecordConnectedNoRecording(onSuccess: (List<RecordConnectedNoRecording>) -> Unit)

    /**
     * 通知 拨号挂断
     */
    fun dialHangUpNotify()
    /**
     * 拨号挂断 是否弹出填写跟单
     */
    fun geCallHangUpWriteFollowUpState() : Boolean?

    /**
     * pushFaye
     */
    fun pushFaye(msgData: FayeData)

    /**
     * 拨号挂断后，弹出填写跟单
     */
    fun callHangUpWriteFollowUp()
}
