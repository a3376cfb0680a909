/*
 * Maps a URL to a MIME type by its ending; the match is case-sensitive, so a URL ending in .PNG,
 * or in any extension not listed, gives null.
 */
package com.dravozo.aike.webfunc.util

object MimeTypeMapUtil {

    fun getMimeType(url: String): String? {
        return when {
            url.endsWith(".js") -> "text/javascript"
            url.endsWith(".css") -> "text/css"
            url.endsWith(".png") -> "image/png"
            url.endsWith(".json") -> "application/json"
            url.endsWith(".jpg") or url.endsWith(".jpeg") -> {
                "image/jpeg"
            }
            else -> null
        }
    }

}
