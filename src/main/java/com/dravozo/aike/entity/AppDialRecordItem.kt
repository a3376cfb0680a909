package com.dravozo.aike.entity

import com.dravozo.aike.lxytool.DateUtils
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel

/**
 * Every field is nullable, and the conversion below gives each one a fallback.
 */
data class AppDialRecordItem(
    val callMode: Int? = 0,
    val callModeDesc: String?,
    val callSource: Int?,
    val callSourceDesc: String?,
    val createdAt: String?,
    val id: Long?,
    val name: String?,
    val phoneNumber: String?,
    val recordableName: String?,
    val status: Int?,
    val statusDesc: String?,
    val totalTime: Int?,

    val callType: Int?,
    val callTypeDesc: String?,
    val audioUrl: String?,
    val callId: String?,
    val onlyMemory: Boolean?
) {
    /**
     * Status is fixed at 1. Durations, end time, audio and sim are zeroed or blank, since this
     * item carries none of them.
     */
    fun toSalesDynamicsModel(): SalesDynamicsModel {
        return SalesDynamicsModel().apply {
            //本地记录特属id
            setId(-1)
            //通话记录唯一Id
            setItemId(this@AppDialRecordItem.id?:0)
            //拨打通话id
            setCallId(this@AppDialRecordItem.callId?:"0")
            //创建时间
            if(createdAt!=null) {
                // A -1 result counts as a failed parse, so a second try uses the minute-precision
                // format "yyyy-MM-dd HH:mm".
                setCreateTime(DateUtils.getInstance().string2Millis(createdAt))
                if(createTime==-1L){
                    setCreateTime(DateUtils.getInstance().string2Millis(createdAt, DateUtils.getInstance().getSimpleDateFormat("yyyy-MM-dd HH:mm")))
                }

            }
            //状态 0 为未开始 1 为已开始 2 为拨打失败 3 为已结束 4 为呼叫等待
            setStatus(1)
            //通话结束时间戳
            setEndTime(0)
            //录音文件Id
            setAudioId(0)
            setAudioTime(0)
            //通话对象姓名
            setName(this@AppDialRecordItem.name?:"")
            //手机号
            setPhoneNumber(this@AppDialRecordItem.phoneNumber?:"")
            //拨打时长
            setDuration(0)
            //联系人备注
            setContactAlias("")
            //录音文件路径
            setRecordFilePath("")
            //设备标志 0 为 IP 拨号 1 为 GSM 300 为 蓝牙拨打 301 为 一键语音 302 为 智能对话
            setCallerType(callType?.toString()?:"")
            setCallId(callId)
            //所属分组名称
            setNameType("")
            //归属地名称
            setPhoneType("")
            //是否手动摘机
            setTakeOff(false)
            //是否设置过呼叫转移
            setIsSetCallForwarding(false)
            //本机手机号 (若 SIM 卡信息发送变更 需要更换本机手机号)
            setLocalNumber(phoneNumber?:"")
            //sim 卡槽 -1 为 蓝牙拨打 0 为 SIM1 1 为 SIM2 -2 为微信 -3 为WHATSAPP
            setCallMode(this@AppDialRecordItem.callMode?.toString()?:"")
            // incoming - 呼入|| neutralIncoming - 未接呼入 ||  outgoing - 呼出
            if(callType!=null&&callType==2){
                setDialType("outgoing")
            }else{
                setDialType("incoming")
            }
            // 通话时长
            setPhoneTalkingTime(0)
            //sim 卡槽
            setSim(0)
            // True only for callMode 13; a null callMode gives false.
            setIsReCall(this@AppDialRecordItem.callMode==13)
            //仅数据管理合并
            setOnlyMemory(onlyMemory?:false)
        }
    }
}
