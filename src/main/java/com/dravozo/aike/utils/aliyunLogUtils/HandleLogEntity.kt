/*
 * String constants passed as topic and event names to HandlePostLog. The values are the literal
 * strings sent with each record, so changing a value changes what the log service receives. They
 * are plain vals, not const, so Java reaches them through getters on INSTANCE, such as
 * getTOPIC_ERROR(). EXCEPTION_HANDLE has no EVENT_ prefix but is an event name: CrashHandler sends
 * it under TOPIC_ERROR.
 */
package com.dravozo.aike.utils.aliyunLogUtils

/**
 * 日志的 topic 与事件名（recording.cosnt.HandleLogEntity 即此对象）
 */
object HandleLogEntity {
    // topic
    val TOPIC_APP_OPERATION = "app_operation"
    val TOPIC_APP_VERSION = "app_version"
    val TOPIC_USE_PROCESS = "use_process"
    val TOPIC_ERROR = "error"
    val TOPIC_WEBVIE_PROCESS = "webview_process"
    val TOPIC_RECEIVE_H5_MSG = "receive_h5_msg"
    val TOPIC_H5_LOG = "h5_log"
    val TOPIC_REQUEST_PERMISSION = "request_permission"
    val TOPIC_SALES_DYNAMICS = "sales_dynamics"
    val TOPIC_PUSH_SERVICE = "push_service"
    val TOPIC_REQUEST = "request"

    // event
    val EXCEPTION_HANDLE = "exception_handle"
    val EVENT_APPQUIT = "app_quit"
    val EVENT_CHECK_VERSION = "check_version"
    val EVENT_H5 = "h5"
    val EVENT_CHANGE_COMPANY = "change_company"
    val EVENT_LOCATION = "location"
    val EVENT_REQUEST_LOCATION = "request_location"
    val EVENT_REQUEST_RECORDAUDIO_PERMISSION = "request_record_audio_permission"
    val EVENT_CALL_PHONE = "call_phone"
    val EVENT_CALL_PUBLIC_PHONE = "call_public_phone"
    val EVENT_CALL_STATUS = "call_status"
    val EVENT_CREATE_SALES_DYNAMICS = "create_sales_dynamics"
    val EVENT_GET_DX_RECORDING = "get_dx_recording"
    val EVENT_UPDATE_TO_QINIU = "update_to_qiniu"
    val EVENT_RE_UPDATE_TO_QINIU = "re_update_to_qiniu"
    val EVENT_RE_UPDATE_SALES_DYNAMICS = "re_update_sales_dynamics"
    val EVENT_GET_CALL_DURATION = "get_call_duration"
    val EVENT_GET_RE_CALL_DURATION = "get_re_call_duration"
    val EVENT_GET_CALL_RECORDING = "get_call_recording"
    val EVENT_MESSAGE_PUSH_TAKE_CALL = "message_push_take_call"
    val EVENT_MESSAGE_PUSH_TAKE_PUBLIC_CALL = "message_push_take_public_call"
}
