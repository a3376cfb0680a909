/*
 * Reads offline web resources bundled under the assets offline folder, returning null when a read
 * fails.
 */
package com.dravozo.aike.webfunc.res

import android.content.Context

import com.dravozo.aike.webfunc.res.base.BaseRes

import java.io.IOException

object AssetsRes : BaseRes() {

    override fun loadFileByte(context: Context, fileName: String): ByteArray? {
        // Once the unzipped flag is set, assets are skipped so the files-directory copy is used.
        if (FileRes.haveUnZip()) return null
        return try {
            context.assets.open("offline/$fileName").use { it.readBytes() }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
