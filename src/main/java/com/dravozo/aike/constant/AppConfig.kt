/*
 * Holds app-wide state in one companion object. In-memory flags start over with each process.
 * Login data is not kept in fields: each getter reads it from SPUtils and each setter writes it
 * there under a fixed key. clearUserInfo resets every stored login field, plus currentLoginType,
 * and closes the socket. appLogOut logs the quit, calls clearUserInfo, then posts NAVIGATE_LOGOUT.
 * getFindRecordPath chooses the directory where call recordings are looked for.
 */
package com.dravozo.aike.constant

import android.content.Context
import android.os.Build
import android.os.Environment
import com.dravozo.aike.entity.RecordPathBean
import com.dravozo.aike.recording.entities.databean.DialMsgBean
import com.dravozo.aike.recording.entities.databean.ResponseUserInfo
import com.dravozo.aike.utils.GsonUtil
import com.dravozo.aike.utils.SPUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog
import com.dravozo.aike.utils.getAppFile
import com.dravozo.aike.utils.socketUtils.WebSocketUtil
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 应用全局状态；登录用户等需跨进程保留的值存在 SPUtils 中
 */
class AppConfig {
    companion object {
        private const val KEY_USER_INFO = "key_user_info"
        private const val KEY_USER_TOKEN = "key_user_token"
        private const val KEY_USER_ID = "key_user_id"
        private const val KEY_U_ID = "key_u_id"
        private const val KEY_CROP_ID = "key_crop_id"
        private const val KEY_LOGIN_TYPE = "key_login_type"
        private const val KEY_LAST_LOGIN_TIME = "key_last_login_time"
        private const val KEY_PUSH_CLIENT_ID = "key_push_client_id"
        private const val KEY_CALL_CENTER = "key_call_center"
        private const val KEY_RECORD_PATH_MANUAL = "key_record_path_manual"
        /**
         * A prefix, not a whole key; the uid is appended so each user keeps a separate value. For
         * example, uid 12 reads and writes key_last_crm_index_time_12.
         */
        private const val KEY_LAST_CRM_INDEX_TIME = "key_last_crm_index_time_"
        /**
         * Public, unlike the other keys, so code outside this class can read the numbers that
         * setSimNumber writes under these two keys.
         */
        const val KEY_LOCAL_CALL_NUMBER1 = "key_local_call_number1"
        const val KEY_LOCAL_CALL_NUMBER2 = "key_local_call_number2"

        /**
         * A getter, so every access calls SPUtils.getInstance() again instead of holding a
         * reference.
         */
        private val sp get() = SPUtils.getInstance()

        /** 应用在后台 */
        var inBackground = false

        /** 回到前台时 socket 需重连 */
        var backgroundToFrontWbFail = false

        /** 网络断开过，恢复时重连 socket */
        var forwardNetFail = false

        /** 来电弹屏开关 */
        var screenPopUpState = false

        /** 挂断后写跟进开关 */
        var callHangUpWriteFollowUpState = false

        fun geCallHangUpWriteFollowUpState(): Boolean? = callHangUpWriteFollowUpState

        /** 待处理的推送拨号 */
        var pushBean: DialMsgBean? = null

        /** 本次启动的登录方式，未登录为空 */
        var currentLoginType = ""

        /** DownloadManager 当前下载 id */
        var downLoadId = 0L

        /**
         * Nothing here creates it. reConnectWebSocket and clearUserInfo do nothing to the socket
         * while it is null.
         */
        var webSocketUtil: WebSocketUtil? = null

        fun reConnectWebSocket() {
            webSocketUtil?.reConnection()
        }

        /**
         * A stored empty string reads as null without reaching Gson. Assigning null passes null to
         * saveValue instead of a JSON string.
         */
        var userInfo: ResponseUserInfo?
            get() = sp.getStringSp(KEY_USER_INFO, "")?.takeIf { it.isNotEmpty() }
                ?.let { GsonUtil.instance.gsonToBean(it, ResponseUserInfo::class.java) }
            set(value) {
                sp.saveValue(KEY_USER_INFO, value?.let { GsonUtil.instance.gsonString(it) })
            }

        // Kotlin 调用处写作 getUserInfo()
        @JvmName("userInfoOf")
        fun getUserInfo(): ResponseUserInfo? = userInfo

        /**
         * A missing or null stored value reads as an empty string. userId and uId read as 0 in the
         * same way.
         */
        var userToken: String
            get() = sp.getStringSp(KEY_USER_TOKEN, "") ?: ""
            set(value) {
                sp.saveValue(KEY_USER_TOKEN, value)
            }

        var userId: Int
            get() = sp.getIntSp(KEY_USER_ID) ?: 0
            set(value) {
                sp.saveValue(KEY_USER_ID, value)
            }

        var uId: Int
            get() = sp.getIntSp(KEY_U_ID) ?: 0
            set(value) {
                sp.saveValue(KEY_U_ID, value)
            }

        var cropId: String
            get() = sp.getStringSp(KEY_CROP_ID, "") ?: ""
            set(value) {
                sp.saveValue(KEY_CROP_ID, value)
            }

        var loginType: String
            get() = sp.getStringSp(KEY_LOGIN_TYPE, "") ?: ""
            set(value) {
                sp.saveValue(KEY_LOGIN_TYPE, value)
            }

        var lastLoginTime: Long
            get() = sp.getLongSp(KEY_LAST_LOGIN_TIME, 0)
            set(value) {
                sp.saveValue(KEY_LAST_LOGIN_TIME, value)
            }

        var pushClientId: String
            get() = sp.getStringSp(KEY_PUSH_CLIENT_ID, "") ?: ""
            set(value) {
                sp.saveValue(KEY_PUSH_CLIENT_ID, value)
            }

        /** 日志里标识当前用户 */
        val userLogin: String
            get() = "userId:$userId,name:${userInfo?.name ?: ""}"

        /** 是否开通呼叫中心 */
        val callCenter: Boolean
            get() = sp.getBoolSp(KEY_CALL_CENTER, false)

        fun setCallCenter(state: Boolean) {
            sp.saveValue(KEY_CALL_CENTER, state)
        }

        fun getLastCrmIndexTime(uid: Int): String = sp.getStringSp(KEY_LAST_CRM_INDEX_TIME + uid, "") ?: ""

        fun setLastCrmIndexTime(uid: Int, time: String) {
            sp.saveValue(KEY_LAST_CRM_INDEX_TIME + uid, time)
        }

        /** 本机卡1、卡2号码（通话记录匹配本机号码时读取） */
        fun setSimNumber(number1: String?, number2: String?) {
            // Null becomes an empty string, so both slots are rewritten on every call and a number
            // from an earlier call cannot linger.
            sp.saveValue(KEY_LOCAL_CALL_NUMBER1, number1 ?: "")
            sp.saveValue(KEY_LOCAL_CALL_NUMBER2, number2 ?: "")
        }

        fun setFindRecordPathManual(path: String?) {
            // Saving null or empty turns the manual choice off, since getFindRecordPath honours
            // only a non-empty value.
            sp.saveValue(KEY_RECORD_PATH_MANUAL, path ?: "")
        }

        /**
         * 录音文件目录：手动设置的优先，否则取 down_record_path.json 中本机 ROM 的目录（已存在的优先）
         */
        fun getFindRecordPath(): String {
            val manual = sp.getStringSp(KEY_RECORD_PATH_MANUAL, "")
            // The manual path wins even when that directory does not exist.
            if (!manual.isNullOrEmpty()) return manual
            val file = getAppFile("down_record_path.json")
            // A missing file, unparsable JSON or a null parse result all lead to an empty string.
            if (!file.exists()) return ""
            val bean = try {
                GsonUtil.instance.gsonToBean(file.readText(), RecordPathBean::class.java)
            } catch (e: Exception) {
                null
            } ?: return ""
            // Picks the entry whose rom equals Build.MANUFACTURER ignoring case, so rom "Abc"
            // matches manufacturer "ABC". Otherwise it falls back to the entry named exactly
            // default; with neither, or no display list, the result is empty.
            val paths = (bean.path.firstOrNull { it.rom.equals(Build.MANUFACTURER, true) }
                ?: bean.path.firstOrNull { it.rom == "default" })?.display
                ?.map { it.path } ?: return ""
            val root = Environment.getExternalStorageDirectory()
            // Relative paths are resolved against the external storage root. The first path that
            // exists wins; if none exists, the first listed path is returned anyway. For example,
            // ["a/rec", "/x/b"] where only /x/b exists gives /x/b.
            return paths.firstOrNull { (if (it.startsWith("/")) File(it) else File(root, it)).exists() }
                ?: paths.firstOrNull() ?: ""
        }

        /**
         * In-memory flags such as inBackground, pushBean and the popup switches are left as they
         * are.
         */
        fun clearUserInfo() {
            userInfo = null
            userToken = ""
            userId = 0
            uId = 0
            cropId = ""
            loginType = ""
            currentLoginType = ""
            lastLoginTime = 0
            webSocketUtil?.closeConnect()
            webSocketUtil = null
        }

        /**
         * 退出登录：清除用户信息，通知界面去登录页（NAVIGATE_LOGOUT）
         */
        fun appLogOut(context: Context) {
            // The quit is logged before the data is cleared and names the class of the calling
            // context.
            HandlePostLog.postLogBaseTopic(HandleLogEntity.TOPIC_APP_OPERATION, HandleLogEntity.EVENT_APPQUIT,
                "appLogOut:${context.javaClass.simpleName}")
            clearUserInfo()
            // Posted after clearing, so a screen that reacts to it already finds no logged-in
            // user.
            EventBus.getDefault().post(EventBusConstant.NAVIGATE_LOGOUT)
        }
    }
}
