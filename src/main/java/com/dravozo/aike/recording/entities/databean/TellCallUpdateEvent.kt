package com.dravozo.aike.recording.entities.databean

/**
 * 拨号 / 录音上传结果（EventBus → RN 的 tellCallUpdate）。
 * 按位置构造的调用处第 4 位传通话时长、第 7 位传记录 JSON，RN 以 update / public / duration / modelJson 读取。
 */
data class TellCallUpdateEvent(
    var callId: String?,
    var isPublic: Boolean,
    var success: Boolean,
    var failCode: Int,
    var msg: String?,
    var dmf: Boolean,
    var number: String?
) {
    val update: Boolean get() = success
    val public: Boolean get() = isPublic
    val duration: Int get() = failCode
    val modelJson: String? get() = number
}
