package com.dravozo.aike.recording.network.interfacerequest.response

/**
 * 电话拨打数据实体 未有录音文件
 */
data class RecordConnectedNoRecording(
        var id: Long,
        var callId: String,
        var talkTime: Int,
        var beginTime: String,
        var releaseTime: Long,
        var connectTime: Long,
        var callingNumber: String,
        var calledNumber: String
)
