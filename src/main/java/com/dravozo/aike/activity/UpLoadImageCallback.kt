/*
 * Wraps a web view bridge callback. It first passes the result on, then goes through fileList and
 * deletes each existing file whose name starts with IMG_CMP_. Any entry whose cast or check throws
 * is skipped without notice, and the remaining entries are still processed.
 */
package com.dravozo.aike.activity

import android.util.SparseArray

import com.dravozo.aike.widget.CustomWebView

import java.io.File

class UpLoadImageCallback(private val callback: CustomWebView.WVJBResponseCallback?, private val fileList: SparseArray<*>) : CustomWebView.WVJBResponseCallback {

    override fun onResult(o: Any?) {
        callback?.onResult(o)
        // Remove the temporary compressed images once the result has been delivered
        for (j in 0 until fileList.size()) {
            try {
                val file = fileList.get(j) as File
                if (file.exists()) {
                    val name = file.getName()
                    if (name.startsWith("IMG_CMP_")) {
                        file.delete()
                    }
                }
            } catch (e: Exception) {

            }

        }
    }
}
