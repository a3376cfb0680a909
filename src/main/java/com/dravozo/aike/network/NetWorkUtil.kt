/*
 * Creates Retrofit services over one shared OkHttp client with a 15-second connect timeout and
 * 30-second read and write timeouts. One Retrofit is cached per pair of login token and base URL.
 * Each Retrofit's interceptor holds the token read when it was built and adds a bearer
 * Authorization header when that token is non-empty. For requests with a url_name header, it
 * removes the header and, for the two known names, redirects the request to that name's scheme,
 * host and port.
 */
package com.dravozo.aike.network

import com.dravozo.aike.constant.AppConfig
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 构建各个后端的 Retrofit 服务。地址取自 NetWorkConfig（每次调用时读取，所以 NetWorkConfig.host 改了即生效）。
 * 每个请求带上建服务时的登录 token（`Authorization: Bearer <AppConfig.userToken>`，没有登录时不带；之后清掉登录也不变）；
 * 带 `url_name` 头的请求改发到该名字对应的主机（头本身不发出）。
 */
class NetWorkUtil private constructor() {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val retrofits = HashMap<String, Retrofit>()

    private fun intercept(chain: Interceptor.Chain, token: String): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // An empty token sends no Authorization header at all.
        if (token.isNotEmpty()) {
            builder.header("Authorization", "Bearer $token")
        }
        val urlName = request.header("url_name")
        if (urlName != null) {
            builder.removeHeader("url_name")
            // Any other url_name value only loses the header, and the request keeps its original
            // host.
            val target = when (urlName) {
                "telephone_center" -> NetWorkConfig.telephoneCenterUrl
                "push_confirm" -> NetWorkConfig.pushConfirmUrl
                else -> null
            }
            if (target != null) {
                val to = HttpUrl.get(target)
                // The request's own path and query are kept, so any path in the target address is
                // ignored.
                builder.url(request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build())
            }
        }
        return chain.proceed(builder.build())
    }

    private fun retrofit(baseUrl: String): Retrofit = synchronized(retrofits) {
        val token = AppConfig.userToken
        // Example key: token t1 with the CRM base URL gives "t1 <baseUrl>". After login switches
        // the token to t2, the next call builds and caches a second instance instead of reusing
        // the first.
        retrofits.getOrPut("$token $baseUrl") {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.newBuilder().addInterceptor(Interceptor { chain -> intercept(chain, token) }).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
    }

    /** CRM 接口 */
    fun initRetrofitCrm(): CrmApiService = retrofit(NetWorkConfig.baseUrl).create(CrmApiService::class.java)

    /** 登录（SSO）接口 */
    fun initRetrofitUC(): UCApiService = retrofit(NetWorkConfig.ucUrl).create(UCApiService::class.java)

    /** 电信回拨（DX）接口 */
    fun initRetrofitDX(): DxApiService = retrofit(NetWorkConfig.dxUrl).create(DxApiService::class.java)

    /** 小号接口 */
    fun initRetrofitXiaoHao(): XiaoHaoApiAervice = retrofit(NetWorkConfig.xiaoHaoUrl).create(XiaoHaoApiAervice::class.java)

    /** 其他接口（版本、下载、推送回执），按 url_name 头换主机 */
    fun initRetrofitApi(): ApiService = retrofit(NetWorkConfig.baseUrl).create(ApiService::class.java)

    companion object {
        @get:JvmName("instance")
        val instance: NetWorkUtil by lazy { NetWorkUtil() }

        @JvmStatic
        fun getInstance(): NetWorkUtil = instance
    }
}
