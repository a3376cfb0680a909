/*
 * Receives the album pick and compresses each photo through ImageUtils. Each result goes to a
 * GallerySelectImageCallback, which stores the file in the shared imageList and calls the view
 * once all photos are in. A null or empty pick answers the page with an error.
 */
package com.dravozo.aike.activity

import android.util.SparseArray
import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.utils.ImageUtils
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.widget.CustomWebView
import com.yanzhenjie.album.AlbumFile
import java.io.File

/**
 * 获取相册
 * @property callback WVJBResponseCallback?
 */
internal class GallerySelectAlbumCallback(val presenter: MainPresenter,
                                         val callback: CustomWebView.WVJBResponseCallback?,
                                         val imageList: SparseArray<File>) : (ArrayList<AlbumFile>?) -> Unit {
    override fun invoke(photoList: ArrayList<AlbumFile>?) {
        if (photoList.isNullOrEmpty()) {
            callback?.onExResult(WebBackError(WebBackBean("上传图片失败，用户取消选择图片", 0)))
        } else {
            // Each photo's list position travels with its compression, so imageList keys follow
            // photoList order even when results come back in a different order.
            var index = 0

            photoList.forEach {
                // 压缩参数使用默认值
                ImageUtils.getInstance().imageCompression(presenter.mView.context, File(it.path), index) { success, file, position ->
                    GallerySelectImageCallback(this, photoList)(success, file, position)
                }
                index++
            }
        }
    }
}
