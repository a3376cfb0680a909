/*
 * Keeps a shared list of records waiting for upload and feeds them one at a time into a chain of
 * process objects whose head is built in initAudioChain. The list is changed only under the
 * RecordHelper.instance lock, while each call into the chain runs in a GlobalScope coroutine. A
 * record is started either when it lands in an empty list or when nextUpload drops the head before
 * it.
 */
package com.dravozo.aike.recording.uploadrecord

import android.app.Activity
import com.dravozo.aike.lxytool.CoroutineExceptionHandler
import com.dravozo.aike.recording.RecordHelper
import com.dravozo.aike.recording.log.LogUtil
import com.dravozo.aike.recording.sql.SalesDynamicsManager
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel
import com.dravozo.aike.recording.uploadrecord.uploadprocess.MatchAudioFileProcess
import com.dravozo.aike.recording.uploadrecord.uploadprocess.StatusIs1Process
import com.dravozo.aike.recording.uploadrecord.uploadprocess.UploadFailProcess
import com.dravozo.aike.recording.uploadrecord.uploadprocess.UploadFileProcess
import com.dravozo.aike.recording.uploadrecord.uploadprocess.base.AUploadAudioProcess
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * FIFO of records to upload. queue[0] is the record in the chain now and stays in the list until
 * nextUpload drops it.
 */
class AudioProcessQueue private constructor() {


    /**
     * Head of the chain; it is null until initAudioChain runs, and while it is null the ?. calls
     * below do nothing.
     */
    private var uploadHeader: AUploadAudioProcess? = null
    /**
     * Changed only under the RecordHelper.instance lock.
     */
    private var queue: ArrayList<SalesDynamicsModel> = ArrayList()

    /**
     * Builds the chain back to front, each process taking the next one as its constructor
     * argument, then appends the stored records and starts the head.
     */
    fun initAudioChain(activity: Activity) {
        val uploadFailProcess = UploadFailProcess()
        val uploadFileProcess = UploadFileProcess(uploadFailProcess)
        val matchAudioFileProcess = MatchAudioFileProcess(uploadFileProcess)
        uploadHeader = StatusIs1Process(activity, matchAudioFileProcess)

        val dataList = SalesDynamicsManager.instance.dataList
        LogUtil.d("数据库待传数据个数为：${dataList.size}")

        synchronized(RecordHelper.instance) {
            if (!dataList.isNullOrEmpty()){
                queue.addAll(dataList)
            }

            // Only the head is started; later records run one at a time through nextUpload. The
            // head is taken under the lock, so a record added meanwhile is started once, by its add.
            val head = queue.firstOrNull()
            GlobalScope.launch(CoroutineExceptionHandler.commonHandler) {
                if (head != null) {
                    uploadHeader?.processSalesDynamicsModel(head)
                }
            }
        }
    }

    /**
     * A size of 1 after the add means nothing was in flight, so this call starts the record; with
     * [A] present, adding B gives size 2 and B waits for nextUpload.
     */
    fun addUpLoadModel(newModel: SalesDynamicsModel) {
        LogUtil.d("判断插入上传列表的位置,${newModel.callId}")

        synchronized(RecordHelper.instance) {
            queue.add(newModel)
            //队列原本为空时立即启动上传
            if (queue.size == 1) {
                GlobalScope.launch(CoroutineExceptionHandler.commonHandler) {
                    LogUtil.d("上传列表为空,立即上传,${newModel.callId}")
                    uploadHeader?.processSalesDynamicsModel(queue[0])
                }
            }
        }
    }

    /**
     * Re-queues stored records that are not recalls, not at status 1 and not already queued,
     * skipping any whose compared number equals ignorePhone.
     */
    fun retryFailModel(ignorePhone: String) {
        synchronized(RecordHelper.instance) {
            // Holds the callIds already queued, so those records are not added again.
            val hashSet = HashSet<String>()
            queue.forEach {
                it?.let { model -> hashSet.add(model.callId) }
            }

            SalesDynamicsManager.instance.dataList.forEach {
                var phoneNumber = it.phoneNumber
                if (it.isSetCallForwarding) {
                    phoneNumber = it.localNumber
                }
                if (!it.isReCall && it?.status != 1 && phoneNumber != ignorePhone && !hashSet.contains(it.callId)) {
                    // addUpLoadModel takes the same lock again, which does not block because JVM
                    // monitors are reentrant.
                    addUpLoadModel(it)
                }
            }

        }

    }

    /**
     * Drops the head and starts the new one: for [A, B] it removes A and processes B, and for [A]
     * it removes A and only logs.
     */
    fun nextUpload() {
        GlobalScope.launch(CoroutineExceptionHandler.commonHandler) {
            LogUtil.d("开始上传下一个")
            // The head is dropped and the next one taken under the lock the adds hold; the upload
            // itself runs outside it.
            val next = synchronized(RecordHelper.instance) {
                if (queue.size <= 0) {
                    LogUtil.d("header == null")
                    return@launch
                }
                //移除已处理的队首，继续上传下一个
                queue.removeAt(0)
                queue.firstOrNull()
            }
            if (next != null) {
                uploadHeader?.processSalesDynamicsModel(next)
            } else {
                LogUtil.d("header have empty")
            }
        }
    }

    companion object {

        val instance: AudioProcessQueue by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AudioProcessQueue()
        }
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
        var haveInit = AtomicBoolean(false)
    }
}
