/*
 * A service with no binding whose work is done by KeepAlive. Each start command passes the app
 * icon and label to byForegroundService and returns KeepAlive's start mode. onDestroy closes the
 * foreground service before the base call.
 */
package com.dravozo.aike.keepalive.foregroundservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.dravozo.aike.keepalive.KeepAlive

/**
 * 保活前台服务（openForegroundService 启动）
 */
class KeepAliveService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        KeepAlive.instance.byForegroundService(this, applicationInfo.icon, applicationInfo.loadLabel(packageManager).toString())
        return KeepAlive.instance.byStartCommand()
    }

    override fun onDestroy() {
        KeepAlive.instance.closeForegroundService(this)
        super.onDestroy()
    }
}
