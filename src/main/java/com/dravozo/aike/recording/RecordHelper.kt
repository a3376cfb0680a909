/*
 * Holds process-wide state for the call recording flow in a lazily created singleton: the
 * call-handling process, the request interface, registered upload and match-file methods, and
 * per-call flags. Dial messages enter through handleDialMsg, which drops repeats within a time
 * window, stores the call id and hands the data to the header process.
 */
package com.dravozo.aike.recording

import com.dravozo.aike.lxytool.FastTrigger
import com.dravozo.aike.lxytool.toast
import com.dravozo.aike.recording.callphone.callphoneprocess.base.ACallPhoneProcess
import com.dravozo.aike.recording.entities.databean.CallPhoneData
import com.dravozo.aike.recording.entities.databean.DialMsgBean
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.network.interfacerequest.IInterface
import com.dravozo.aike.recording.uploadrecord.matchmethod.base.BaseMatchMethod
import com.dravozo.aike.recording.uploadrecord.uploadmethod.base.BaseUploadMethod

class RecordHelper private constructor() {

    companion object {
        /**
         * SYNCHRONIZED lazy creation lets concurrent first callers still share one instance.
         */
        val instance: RecordHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RecordHelper()
        }
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }

    internal var header: ACallPhoneProcess? = null
    /**
     * The JvmName is needed because the header property already generates a JVM setter named
     * setHeader, which this function would clash with.
     */
    @JvmName("headerSet") internal fun setHeader(header: ACallPhoneProcess?) { this.header = header } // InitContentProvider 写作 setHeader()

    /**
     * 默认3秒以内第二次请求为无效请求
     */
    fun handleDialMsg(
            dialMsgBean: DialMsgBean,
            listener: (code: String, count: Int, errorMsg: String) -> Unit = { code, count, errorMsg ->

            }
    ) {
        // Passes a window of 3 * 1000 = 3000 ms.
        handleDialMsg(dialMsgBean, 3 * 1000, listener)
    }

    fun handleDialMsg(
            dialMsgBean: DialMsgBean,
            duration: Long,
            listener: (code: String, count: Int, errorMsg: String) -> Unit = { code, count, errorMsg ->

            }
    ) {
        // On a repeat inside the window the user sees a toast, and the request is only logged, so
        // modeCallId and the header stay untouched.
        if (FastTrigger.isFastTrigger(duration)) {
            "拨号太频繁".toast()
            LogUtil.d("短时间多次拨号请求,只处理第一次的请求,phoneNumber:${dialMsgBean.number},${dialMsgBean.call_id}")
            return
        }
        modeCallId = dialMsgBean.call_id
        LogUtil.d("处理拨号消息${dialMsgBean.number},${dialMsgBean.call_id}")

        // With no header set this does nothing, and the listener is never called.
        header?.processPhone(CallPhoneData(dialMsgBean, null), listener)
    }

    internal var iinterface: IInterface? = null
    /**
     * Same JVM name clash as with setHeader, here with the iinterface getter.
     */
    @JvmName("iinterfaceOf") internal fun getIinterface() = iinterface // RequestManager 写作 getIinterface()

    /**
     * 设置接口
     * @param iinterface IInterface
     */
    fun setIInterface(iinterface: IInterface) {
        this.iinterface = iinterface
    }

    internal val uploadMethodList: MutableList<BaseUploadMethod> = ArrayList()

    /**
     * 添加上传方法
     */
    fun addUploadMethod(baseUploadMethod: BaseUploadMethod) {
        uploadMethodList.add(baseUploadMethod)
    }

    internal val matchFileMethodList: MutableList<BaseMatchMethod> = ArrayList()

    /**
     * 添加匹配文件方法
     * @param baseMatchMethod BaseMatchMethod
     */
    fun addMatchFileMethod(baseMatchMethod: BaseMatchMethod) {
        matchFileMethodList.add(baseMatchMethod)
    }

    internal var isCallTaskState = false
    /**
     * A Boolean named isCallTaskState gets the JVM setter setCallTaskState, so this delegate's
     * setter needs another name.
     */
    @set:JvmName("callTaskStateSet") internal var callTaskState by ::isCallTaskState // CallPhoneProcess 写作 callTaskState

    internal var entityId: Long? = null

    internal var entityType: String? = null

    internal var fromePC = false


    /**
     * 是否来源pc
     */
    internal fun fromePC(fromePC: Boolean) {
        this.fromePC = fromePC
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "只读")
    internal var modeCallId: String = ""

}
