/*
 * Declares Retrofit GET endpoints for call numbers and phone-number checks, each returning an
 * Observable of a BaseResult.
 */
package com.dravozo.aike.network

import com.dravozo.aike.recording.entities.databean.ResponseCallNumbers

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface XiaoHaoApiAervice {

    /**
     * device_type defaults to "app", so callers that omit it still send device_type=app. Elements
     * of the returned list may be null.
     */
    @GET("api/midPhoneBind/call_numbers")
    fun callNumbers(@Query("user_id") userId: Int,
                    @Query("app_type") appType: String?,
                    @Query("organization_id") organizationId: Int,
                    @Query("device_type") device_type: String = "app"): Observable<BaseResult<List<ResponseCallNumbers?>>>

    @GET("api/midPhone/is_mid_phone")
    fun isMidPhone(@Query("showNumber") showNumber: String?): Observable<BaseResult<Boolean>>

    /**
     * appType defaults to "production". Retrofit drops a query parameter whose value is null.
     */
    @GET("api/dx/call_type/is_pc_call_app")
    fun isSetOutboundApp(@Query("userId") userId: String?, @Query("appType") appType: String? ="production"): Observable<BaseResult<Boolean>>
}
