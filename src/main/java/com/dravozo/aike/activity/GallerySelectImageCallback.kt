/*
 * Puts one compressed photo into the album callback's imageList under its index. When the count
 * matches the number picked, it passes the whole set to the view.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.utils.onExResult
import com.yanzhenjie.album.AlbumFile
import java.io.File

/**
 * 获取相册图片
 * @property albumCallback GallerySelectAlbumCallback
 * @property photoList ArrayList<AlbumFile>
 */
internal class GallerySelectImageCallback(private val albumCallback: GallerySelectAlbumCallback,
                                         private val photoList : ArrayList<AlbumFile>) : (Boolean, File, Int) -> Unit {
    override fun invoke(success: Boolean, file: File, index: Int) {
        if (success) {
            albumCallback.imageList.put(index, file)
            // Completion is judged by count: with 3 photos, the view is called when the third file
            // is put, whatever order the indices arrive in.
            if (photoList.size == albumCallback.imageList.size()) {
                albumCallback.presenter.mView.gallerySelectBack(albumCallback.callback, albumCallback.imageList)
            }
        } else {
            albumCallback.callback?.onExResult(WebBackError(WebBackBean("上传图片失败，图片压缩失败", 0)))
        }
    }
}
