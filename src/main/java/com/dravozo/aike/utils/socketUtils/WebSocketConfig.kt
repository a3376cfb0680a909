/*
 * Counts connection failures that follow each other closely and tells callers when to stop
 * retrying. Both methods and the synchronized properties lock the companion object. Both methods
 * also read and overwrite forwardConnectFailTime, so a log check restarts the retry window too.
 */
package com.dravozo.aike.utils.socketUtils

import com.dravozo.aike.constant.AppConfig
import com.dravozo.aike.utils.DateUtils
import com.dravozo.aike.utils.aliyunLogUtils.HandlePostLog

class WebSocketConfig {
    companion object{
        // 失败连接的时间
        private var forwardFailTime = 0L

        // 失败连接的时间, 线程同步
        @get:Synchronized
        @set:Synchronized
        var forwardConnectFailTime = 0L

        val stopConnectCount = 20

        // 失败连接计算, 线程同步
        @get:Synchronized
        @set:Synchronized
        var connectFailCount = 0

        @Synchronized
        fun connectionFailContinue(): Boolean{
            val failCount = connectFailCount
            // Once a streak has reached 20, the next call clears it and returns false, so the call
            // after that starts counting anew.
            if(failCount >= stopConnectCount) {
                // 投递连接失败的各种属性值还原
                connectFailCount = 0
                forwardConnectFailTime = 0
                // 重试次数达到上限就不重试, 并将重试说明发给服务器
                HandlePostLog.postLogBaseTopic("connectionFailContinue", "connectionFailContinueStop", "失败链接次数大于等于${stopConnectCount}：${failCount}不再重试, 网络:${AppConfig.forwardNetFail}")
                return false
            }
            val nowTime = DateUtils.getInstance().nowMills
            // A failure within 2000 ms of the previous one extends the streak, and a longer gap
            // restarts it at 1. For example, failures at 0, 1000 and 2500 ms count 1, 2 and 3,
            // then one at 5000 ms counts 1.
            if (forwardConnectFailTime > 0 && (nowTime - forwardConnectFailTime) <= 2000) {
                connectFailCount = failCount + 1
            } else {
                connectFailCount = 1
            }
            forwardConnectFailTime = nowTime
            return true
        }

        @Synchronized
        fun canConnectFailUploadLog(): Boolean {
            val nowTime = DateUtils.getInstance().nowMills
            val result: Boolean
            // Refuses an upload within 1500 ms of the last recorded time.
            result = if (forwardConnectFailTime > 0 && (nowTime - forwardConnectFailTime) <= 1500) {
                false
            } else true
            forwardConnectFailTime = nowTime
            return result
        }

    }
}
