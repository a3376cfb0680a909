/*
 * A chain of upload steps over a SalesDynamicsModel: each step's process result goes to the next
 * step, and a null result stops the chain there. Subclasses can also forward a model unchanged or
 * jump ahead to a later step.
 */
package com.dravozo.aike.recording.uploadrecord.uploadprocess.base

import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel

abstract class AUploadAudioProcess(
        private var nextUploadAudioProcess: AUploadAudioProcess? = null
) {

    internal fun processSalesDynamicsModel(salesDynamicsModel: SalesDynamicsModel?) {
        salesDynamicsModel?.apply {
            val processed = process(salesDynamicsModel)
            nextUploadAudioProcess?.processSalesDynamicsModel(processed)
        }
    }

    protected abstract fun process(salesDynamicsModel: SalesDynamicsModel): SalesDynamicsModel?

    protected fun continueProcess(salesDynamicsModel: SalesDynamicsModel?) {
        nextUploadAudioProcess?.processSalesDynamicsModel(salesDynamicsModel)
    }

    /**
     * Walks forward to the first later step whose runtime class equals clazz exactly (a subclass
     * does not match) and hands it the model; if no step matches, nothing runs.
     */
    protected fun <T : AUploadAudioProcess> skipToPrecess(salesDynamicsModel: SalesDynamicsModel?, clazz: Class<T>) {
        var step = nextUploadAudioProcess
        while (step != null) {
            if (step.javaClass == clazz) {
                break
            }
            step = step.nextUploadAudioProcess
        }
        step?.processSalesDynamicsModel(salesDynamicsModel)
    }
}
