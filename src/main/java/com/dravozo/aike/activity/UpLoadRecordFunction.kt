/*
 * RxJava mapping function that ignores the incoming Long. For each emission it requests a QiNiu
 * upload token of type audio2mp3 from the service returned by initRetrofitCrm.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.entity.ResponseQiNiuToken
import com.dravozo.aike.network.BaseResult
import com.dravozo.aike.network.NetWorkUtil

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object UpLoadRecordFunction : Function<Long, ObservableSource<out BaseResult<ResponseQiNiuToken>>> {
    override fun apply(it: Long): ObservableSource<out BaseResult<ResponseQiNiuToken>> {
       return NetWorkUtil.getInstance().initRetrofitCrm().getUploadQiNiuTokenData("audio2mp3")
    }
}
