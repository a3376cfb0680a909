/*
 * Builds the built-in whitelist used when no stored list exists. getWhitelist returns the release
 * set: a new HttpsWhitelist filled with fixed hosts for the API, H5, main-site, alias and
 * asset-storage services, covering their dev, test, staging and production names. The debug set
 * holds the same hosts but lacks the last two release entries. Each call builds a fresh object, so
 * no instance is shared between callers.
 */
package com.dravozo.aike.whitelist.storage

import com.dravozo.aike.whitelist.manager.HttpsWhitelist
import com.dravozo.aike.whitelist.manager.Whitelist
import com.orhanobut.logger.Logger

object DefaultWhitelist {
    /**
     * WhitelistHelper reaches this method when SPWhitelist returns null, which is what the log
     * message reports.
     */
    fun getWhitelist() : Whitelist<String>{
        Logger.d("本地白名单不存在，获取默认白名单")
        return release()
    }

    /**
     * Same hosts as release(), except for the static host and the update-package download host at
     * the end of release().
     */
    private fun debug(): Whitelist<String> {
        return HttpsWhitelist().apply {
            // API服务domain
            addWhiteUrl("api-dev.sample-app.example")
            addWhiteUrl("api-test.sample-app.example")
            addWhiteUrl("api-staging.sample-app.example")
            addWhiteUrl("api.sample-app.example")

            addWhiteUrl("core-dev.demo-core.example")
            addWhiteUrl("core-test.demo-core.example")
            addWhiteUrl("core-staging.demo-core.example")
            addWhiteUrl("api.demo-core.example")

            addWhiteUrl("h5-dev.sample-app.example")
            addWhiteUrl("h5-test.sample-app.example")
            addWhiteUrl("h5-staging.sample-app.example")
            addWhiteUrl("h5.sample-app.example")

            // 主站域名
            addWhiteUrl("main-dev.demo-core.example")
            addWhiteUrl("main-test.demo-core.example")
            addWhiteUrl("main-staging.demo-core.example")
            addWhiteUrl("e.portal-site.example")

            // 小号服务domain
            addWhiteUrl("alias-dev.sample-app.example")
            addWhiteUrl("alias-test.sample-app.example")
            addWhiteUrl("alias-staging.sample-app.example")
            addWhiteUrl("alias.sample-app.example")

            // 资源存储站点
            addWhiteUrl("main-dev-assets.cloud-assets.example")
            addWhiteUrl("main-test-assets.cloud-assets.example")
            addWhiteUrl("main-staging-assets.cloud-assets.example")
            addWhiteUrl("main-prod-assets.cloud-assets.example")

            addWhiteUrl("h5-dev-assets.cloud-assets.example")
            addWhiteUrl("h5-test-assets.cloud-assets.example")
            addWhiteUrl("h5-staging-assets.cloud-assets.example")
            addWhiteUrl("h5-prod-assets.cloud-assets.example")
        }
    }

    /**
     * Entries are exact host names, and HttpsWhitelist matches them by equality, so a subdomain
     * such as x.api.sample-app.example is not covered by api.sample-app.example.
     */
    private fun release(): Whitelist<String> {
        return HttpsWhitelist().apply {
            // API服务domain
            addWhiteUrl("api-dev.sample-app.example")
            addWhiteUrl("api-test.sample-app.example")
            addWhiteUrl("api-staging.sample-app.example")
            addWhiteUrl("api.sample-app.example")

            addWhiteUrl("core-dev.demo-core.example")
            addWhiteUrl("core-test.demo-core.example")
            addWhiteUrl("core-staging.demo-core.example")
            addWhiteUrl("api.demo-core.example")

            addWhiteUrl("h5-dev.sample-app.example")
            addWhiteUrl("h5-test.sample-app.example")
            addWhiteUrl("h5-staging.sample-app.example")
            addWhiteUrl("h5.sample-app.example")

            // 主站域名
            addWhiteUrl("main-dev.demo-core.example")
            addWhiteUrl("main-test.demo-core.example")
            addWhiteUrl("main-staging.demo-core.example")
            addWhiteUrl("e.portal-site.example")

            // 小号服务domain
            addWhiteUrl("alias-dev.sample-app.example")
            addWhiteUrl("alias-test.sample-app.example")
            addWhiteUrl("alias-staging.sample-app.example")
            addWhiteUrl("alias.sample-app.example")

            // 资源存储站点
            addWhiteUrl("main-dev-assets.cloud-assets.example")
            addWhiteUrl("main-test-assets.cloud-assets.example")
            addWhiteUrl("main-staging-assets.cloud-assets.example")
            addWhiteUrl("main-prod-assets.cloud-assets.example")

            addWhiteUrl("h5-dev-assets.cloud-assets.example")
            addWhiteUrl("h5-test-assets.cloud-assets.example")
            addWhiteUrl("h5-staging-assets.cloud-assets.example")
            addWhiteUrl("h5-prod-assets.cloud-assets.example")

            // These two hosts are present only in the release set.
            addWhiteUrl("static.demo-core.example")
            //H5更新包下载链接添加
             addWhiteUrl("h5-test-cdn.demo-core.example")
        }
    }
}
