/*
 * MD5 of the UTF-8 bytes, each byte written as two lowercase hex digits, 32 characters in all.
 */
package com.dravozo.aike.utils

import java.security.MessageDigest

/** MD5（小写十六进制） */
object MD5Util {
    fun encode(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
