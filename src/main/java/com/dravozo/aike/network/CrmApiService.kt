package com.dravozo.aike.network

import com.dravozo.aike.entity.ContactsFollowUpInfo
import com.dravozo.aike.entity.ContactsGongHaiFollowUpInfo
import com.dravozo.aike.entity.CustomFollowUpInfo
import com.dravozo.aike.entity.CustomerCommonsInfo
import com.dravozo.aike.entity.RequestUpDataDialLog
import com.dravozo.aike.entity.ResponseFloatInfo
import com.dravozo.aike.entity.ResponseQiNiuToken
import com.dravozo.aike.recording.entities.databean.ResponseXiaohaoConfig
import com.dravozo.aike.recording.network.interfacerequest.request.RequestCreateDialog
import com.dravozo.aike.recording.network.interfacerequest.response.ResponseCreateDialLog
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * CRM 接口（NetWorkUtil.initRetrofitCrm()），返回 BaseResult；都需要登录 token。
 */
interface CrmApiService {

    /** 退出登录，token 作废 */
    @POST("api/v1/users/logout")
    fun logout(): Observable<ResponseBody>

    /** 清零服务端的未读角标数 */
    @POST("api/v1/notifications/badge/reset")
    fun initBadgeNumber(): Observable<ResponseBody>

    /** 七牛上传凭证（fileType 如 "audio2mp3"） */
    @GET("api/v1/qiniu/upload_token")
    fun getUploadQiNiuTokenData(@Query("file_type") fileType: String): Observable<BaseResult<ResponseQiNiuToken>>

    /** 同上，同步调用（execute()），须在子线程 */
    @GET("api/v1/qiniu/upload_token")
    fun getUploadQiNiuTokenSync(@Query("file_type") fileType: String): Call<BaseResult<ResponseQiNiuToken>>

    /** 自动拨号挂断，通知 PC 端 */
    @POST("api/v1/dial_logs/hang_up")
    fun dialHangUp(): Observable<ResponseBody>

    /** 新建通话记录 */
    @POST("api/v1/dial_logs")
    fun createDialLogs(@Body request: RequestCreateDialog): Observable<BaseResult<ResponseCreateDialLog>>

    /** 更新通话记录（时长、是否接通、录音），同步调用 */
    @PUT("api/v1/dial_logs/{id}")
    fun upDataDialLogsSync(@Path("id") itemId: Long, @Body request: RequestUpDataDialLog): Call<BaseResult<Any>>

    /** 小号配置 */
    @GET("api/v1/xiaohao/config")
    fun xiaohaoConfig(): Observable<BaseResult<ResponseXiaohaoConfig>>

    /** 按号码找线索 / 客户 / 联系人（挂断写跟进的浮窗） */
    @GET("api/v1/float_info")
    fun getFloatInfo(@Query("phone") phone: String): Observable<BaseResult<ResponseFloatInfo>>

    /** 联系人详情；公海中的联系人返回 100112 */
    @GET("api/v1/contacts/{id}")
    fun contactDesc(@Path("id") id: String): Observable<BaseResult<ContactsFollowUpInfo>>

    /** 公海联系人详情 */
    @GET("api/v1/common_contacts/{id}")
    fun contactGongHaiDesc(@Path("id") id: String): Observable<BaseResult<ContactsGongHaiFollowUpInfo>>

    /** 线索详情；不存在返回 100115，无权查看返回 100112 */
    @GET("api/v1/leads/{id}")
    fun leadDesc(@Path("id") id: String): Observable<BaseResult<CustomFollowUpInfo>>

    /** 客户详情；公海中的客户返回 100112 */
    @GET("api/v1/customers/{id}")
    fun customersDesc(@Path("id") id: String): Observable<BaseResult<CustomFollowUpInfo>>

    /** 公海客户详情 */
    @GET("api/v1/common_customers/{id}")
    fun commonCustomers(@Path("id") id: String): Observable<BaseResult<CustomFollowUpInfo>>

    /** 公海设置（follow_config） */
    @GET("api/v1/customer_commons/{id}")
    fun customerCommons(@Path("id") id: String): Observable<BaseResult<CustomerCommonsInfo>>
}
