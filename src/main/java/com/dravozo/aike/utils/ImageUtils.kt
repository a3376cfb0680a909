/*
 * Each call starts its own thread; compress decodes with a power-of-two sample, scales and rotates
 * with one matrix, then lowers JPEG quality, and the result is posted back to the main thread.
 */
package com.dravozo.aike.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 图片压缩
 */
class ImageUtils private constructor() {

    /**
     * 在后台线程压缩 file 到缓存目录的 IMG_CMP_*.jpg：先按 maxSide 缩小边长并按拍摄方向摆正，
     * 再降低 JPEG 质量直到不超过 maxKb（质量最低 10）。
     * callback(是否成功, 压缩后的文件（失败时为原文件）, index)，在主线程
     */
    fun imageCompression(
        context: Context, file: File, index: Int,
        maxSide: Int = 1280, maxKb: Int = 300,
        callback: (Boolean, File, Int) -> Unit
    ) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val out = try {
                compress(context, file, maxSide, maxKb)
            } catch (e: Exception) {
                null
            }
            // An exception or a null from compress falls back to the original file with success
            // false. index is returned unchanged, so callers can match results to requests.
            main.post { callback(out != null, out ?: file, index) }
        }.start()
    }

    private fun compress(context: Context, file: File, maxSide: Int, maxKb: Int): File? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // Doubles the sample while another halving still leaves the long side at or above maxSide.
        // For example, 4000 px with maxSide 1280: 4000/2 = 2000 gives sample 2, then 4000/4 = 1000
        // stops, so about 2000 px are decoded.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        var bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        val longSide = maxOf(bitmap.width, bitmap.height)
        // Continuing the example, the 2000 px decode is scaled by 1280/2000 = 0.64 so the long
        // side reaches maxSide.
        val scale = if (longSide > maxSide) maxSide.toFloat() / longSide else 1f
        val degrees = when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (scale < 1f || degrees != 0f) {
            val matrix = Matrix().apply { postScale(scale, scale); postRotate(degrees) }
            val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            // createBitmap can return the same instance, so the old bitmap is recycled only when a
            // new one was made.
            if (turned != bitmap) bitmap.recycle()
            bitmap = turned
        }
        val bytes = ByteArrayOutputStream()
        var quality = 90
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)
        // Quality steps down 90, 80 and so on to 10 until the output is at most maxKb*1024 bytes.
        // At 10 the result is kept even if it is still larger.
        while (bytes.size() > maxKb * 1024 && quality > 10) {
            quality -= 10
            bytes.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)
        }
        bitmap.recycle()
        val out = File(context.cacheDir, "IMG_CMP_${System.currentTimeMillis()}_${file.nameWithoutExtension}.jpg")
        out.writeBytes(bytes.toByteArray())
        return out
    }

    companion object {
        @JvmField
        val instance = ImageUtils()
        fun getInstance(): ImageUtils = instance
    }
}
