/*
 * A singleton read wrapper. A missing key and a null from SPUtils both come back as the empty
 * string, so callers never receive null.
 */
package com.dravozo.aike.recording.utils

import com.dravozo.aike.utils.SPUtils

/**
 * 录音模块读取的键值：与应用共用 SPUtils 的存储（本机号码 key_local_call_number1/2 由 AppConfig.setSimNumber 写入）
 */
class RecordingSPUtils private constructor() {

    fun getStringSp(key: String): String = SPUtils.getInstance().getStringSp(key, "") ?: ""

    companion object {
        private val sInstance by lazy { RecordingSPUtils() }
        fun getInstance(): RecordingSPUtils = sInstance
    }
}
