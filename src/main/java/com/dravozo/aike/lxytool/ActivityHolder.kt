/*
 * Process-wide singleton stack of activities that callers push and remove; its top is the most
 * recently added activity still present.
 */
package com.dravozo.aike.lxytool

import android.app.Activity

import java.util.Stack

class ActivityHolder {
    companion object {
        /**
         * Created once on first access; SYNCHRONIZED makes concurrent first calls share one
         * instance.
         */
        val instance: ActivityHolder by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityHolder()
        }
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }

    private val store = Stack<Activity>()

    fun addActivity(activity: Activity) {
        store.push(activity)
    }

    fun removeActivity(activity: Activity) {
        // Removes only the first equal entry and does nothing if the activity is absent.
        store.remove(activity)
    }

    @get:JvmName("topActivityOf") val topActivity: Activity? get() = getTopActivity() // Kotlin 调用处写作 .topActivity

    fun getTopActivity(): Activity? {
        if (store.empty()) {
            return null
        }
        return store.peek()
    }
}
