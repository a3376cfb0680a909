/*
 * Allows an http or https host only if it is in the list, and allows every URL while the list is
 * empty.
 */
package com.dravozo.aike.whitelist.manager

class HttpsWhitelist : Whitelist<String>() {

    override fun isWhiteUrl(host: String, protocol: String): Boolean {

        // 白名单为空时不做限制
        if (whitelist.isEmpty()) {
            return true
        }
        if (!(protocol == "https" || protocol == "http")) {
            return false
        }

        return whitelist.contains(host)
    }
}
