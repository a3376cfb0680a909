/*
 * Resolves each backend and page address at the moment it is read. When a host override is set,
 * the address's scheme, host and port are swapped for it; otherwise the built-in address is
 * returned. The override starts as the aike.backend system property, and assigning null falls back
 * to that property again.
 */
package com.dravozo.aike.network

import java.net.URL

/**
 * 接口与页面地址。
 *
 * 每个地址的域名都可以被 [host] 整体替换（例如 http://127.0.0.1:8080，本机的后端替身），
 * 它默认取系统属性 `aike.backend`；为空时使用下面代码里写的域名。
 * 按环境排列的数组下标：0 dev，1 test，2 staging，3 pre，4 production。
 */
object NetWorkConfig {

    /** 把所有地址指向的那一台机器（scheme://host:port），设为 null 时回到系统属性；都为空时用代码里的域名 */
    @JvmStatic
    var host: String? = System.getProperty("aike.backend")
        set(value) { field = value ?: System.getProperty("aike.backend") }

    /** CRM 接口 */
    val baseUrl: String get() = url("https://api.sample-app.example/")

    /** 登录（SSO）接口 */
    val ucUrl: String get() = url("https://api.demo-core.example/")

    /** 电信回拨（DX）接口 */
    val dxUrl: String get() = url("https://core.demo-core.example/")

    /** 小号接口 */
    val xiaoHaoUrl: String get() = url("https://core.demo-core.example/")

    /** `url_name:telephone_center` 的请求发往这里 */
    val telephoneCenterUrl: String get() = url("https://core.demo-core.example/")

    /** `url_name:push_confirm` 的请求发往这里 */
    val pushConfirmUrl: String get() = url("https://main.demo-core.example/")

    /** H5 入口，以 index.html 结尾 */
    val hybridUrl: String get() = url("https://h5.sample-app.example/index.html")

    /** H5 离线缓存路径标记：url 中它之后的部分是本地文件名 */
    @JvmField
    val LX_H5_HYBRID_PATH = arrayOf(
        "/hybrid-dev/static/", "/hybrid-test/static/", "/hybrid-staging/static/", "/hybrid-pre/static/", "/hybrid/static/"
    )

    /** 升级检查的 JSON */
    val APP_UPDATE_URL: Array<String>
        get() = arrayOf(
            url("https://static.demo-core.example/app/update-dev/android.json"),
            url("https://static.demo-core.example/app/update-test/android.json"),
            url("https://static.demo-core.example/app/update-staging/android.json"),
            url("https://static.demo-core.example/app/update-pre/android.json"),
            url("https://static.demo-core.example/app/update/android.json")
        )

    /** 把 [address] 的 scheme://host:port 换成 [host]（设了的话），路径与参数不变 */
    @JvmStatic
    fun url(address: String): String {
        // Trimming the trailing slash avoids a double slash, since the remainder taken below
        // starts with one.
        val to = host?.trimEnd('/')
        if (to.isNullOrEmpty()) return address
        val u = URL(address)
        // Keeps everything after the authority. For an address with host h, path /index.html and
        // an override set, indexOf finds h, and adding the authority length skips h and any
        // explicit port. The result is the override followed by /index.html.
        return to + address.substring(address.indexOf(u.host) + u.authority.length)
    }
}
