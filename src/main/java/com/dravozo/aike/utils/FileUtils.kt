/*
 * Copies one file's bytes into another through one shared FileUtils instance.
 */
package com.dravozo.aike.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class FileUtils {
    companion object {
        /**
         * The holder object creates the instance, and the JVM name for getInstance becomes
         * instanceOf.
         */
        val instance = SingletanHolder.holder
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }

    object SingletanHolder {
        val holder = FileUtils()
    }

    /**
     * 文件的拷贝
     */
    fun copy(source: File?, target: File?) {
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            // A null or unreadable source makes this throw, and the catch below rethrows it; an
            // existing target is overwritten from the start.
            fis = FileInputStream(source)
            fos = FileOutputStream(target)
            val buffer = ByteArray(1024)
            var length: Int
            // read returns -1 at end of stream, and only the count just read is written: a
            // 1,524-byte file goes as 1,024 then 500.
            while (fis.read(buffer).also { length = it } > 0) {
                fos.write(buffer, 0, length)
            }
        } catch (e: Exception) {
            // Printed and passed on, so the caller does not take a missing or partial copy as done.
            e.printStackTrace()
            throw e
        } finally {
            try {
                // Runs on success and on failure; a null means that stream was never opened.
                fis?.close()
                fos?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
    }


}
