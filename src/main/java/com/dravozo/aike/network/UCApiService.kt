/*
 * Declares the Retrofit endpoints used for account sign-in, password reset, SMS code requests and
 * captcha registration and validation. Each method only builds a request from its body or query
 * arguments and returns an RxJava Observable that carries the decoded response.
 */
package com.dravozo.aike.network

import com.dravozo.aike.entity.GeetestRegister
import com.dravozo.aike.entity.RandomValidate
import com.dravozo.aike.entity.RequestUCForgetPasswordBean
import com.dravozo.aike.entity.RequestUCLogin
import com.dravozo.aike.entity.RequestUCOneLogin
import com.dravozo.aike.entity.RequestUCRandomValidate
import com.dravozo.aike.entity.ResponseUCLogin

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UCApiService {
    /** 用户登录接口*/
    @POST("api/sso/app/users/login")
    fun login(@Body loginBean: RequestUCLogin): Observable<ResponseBody>

    /**
     * Posts to the phone-login path. Like login, it returns the raw ResponseBody, so the caller
     * parses it, while forgetPassword gets a decoded ResponseUCLogin.
     */
    @POST("api/sso/app/users/phoneLogin")
    fun oneLogin(@Body loginBean: RequestUCOneLogin): Observable<ResponseBody>

    //忘记密码
    @POST("api/user/management/forgetPassword")
    fun forgetPassword(@Body forgetPasswordBean: RequestUCForgetPasswordBean): Observable<ResponseUCLogin>

    // 获取验证码
    @GET("api/auth/getSMSRandomCode")
    fun getSMSRandomCode(@Query("phone") phoneNum: String, @Query("challenge") challenge: String,
    @Query("validate") validate: String,@Query("seccode") seccode: String): Observable<ResponseUCLogin>

    /**
     * Takes no arguments and returns a GeetestRegister wrapped in BaseResult.
     */
    @GET("api/geetest/register")
    fun geetestRegister(): Observable<BaseResult<GeetestRegister>>
    // 校验
    @POST("api/auth/randomValidate")
    fun randomValidate(@Body randomValidateBean: RequestUCRandomValidate): Observable<BaseResult<RandomValidate>>
}
