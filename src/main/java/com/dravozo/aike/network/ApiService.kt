/*
 * Retrofit endpoints that each return an RxJava Observable of the raw ResponseBody, so callers
 * parse the bodies themselves.
 */
package com.dravozo.aike.network

import com.dravozo.aike.entity.PushConfirm

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    @GET
    fun getAliyunToken(@Url url: String?): Observable<ResponseBody>

    @GET
    @Streaming
    fun download(@Url url: String): Observable<ResponseBody>

    @Headers("url_name:telephone_center")
    @GET("api/v1/app/version")
    fun getAppVersion(): Observable<ResponseBody>

    /**
     * The leading slash makes Retrofit resolve this path from the base URL's root, unlike the
     * relative path on getAppVersion.
     */
    @Headers("url_name:push_confirm")
    @PUT("/api/v1/received")
    fun confirmPush(@Body taskMsg: PushConfirm): Observable<ResponseBody>
}
