package com.dravozo.aike.network

import com.dravozo.aike.entity.RequestUpdateDTO
import com.dravozo.aike.recording.entities.databean.FayeData
import com.dravozo.aike.recording.network.interfacerequest.response.RecordConnectedNoRecording
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 电信回拨（DX）接口（NetWorkUtil.initRetrofitDX()），返回 BaseDXResult；都需要登录 token。
 */
interface DxApiService {

    /** 已接通但还没有录音的通话 */
    @GET("api/dx/call_records/connected_no_recording")
    fun listCallRecordConnectedNoRecording(): Observable<BaseDXResult<List<RecordConnectedNoRecording>>>

    /** 给通话挂上已上传的录音文件 */
    @POST("api/dx/call_records/{callId}/audio")
    fun uploadDXAudioFile(@Path("callId") callId: String, @Body dto: RequestUpdateDTO): Observable<BaseDXResult<String>>

    /** 这些通话找不到录音 */
    @POST("api/dx/call_records/no_recording")
    fun noMatchRecordingEvent(@Body callIds: List<String?>): Observable<BaseDXResult<String>>

    /** 通话状态转发给 PC 端 */
    @POST("api/dx/faye")
    fun pushFaye(@Body data: FayeData): Observable<BaseDXResult<String>>

    /** 来电弹屏开关 */
    @GET("api/dx/settings/incoming_pop_up")
    fun incomingCallPopUpScreen(): Observable<BaseDXResult<Boolean?>>

    /** 设置来电弹屏（"enable" / "disable"） */
    @POST("api/dx/settings/incoming_pop_up/{state}")
    fun incomingCallPopUpScreenState(@Path("state") state: String): Observable<BaseDXResult<String?>>

    /** 挂断写跟进开关 */
    @GET("api/dx/settings/hang_up_write_follow_up")
    fun callHangUpWriteFollowUp(): Observable<BaseDXResult<Boolean?>>
}
