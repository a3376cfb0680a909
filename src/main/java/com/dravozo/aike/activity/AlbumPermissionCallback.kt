/*
 * Completes the album flow once the storage permission result arrives. When granted, it parses the
 * owner's JSON data into AlbumData and opens the gallery picker through the presenter. When
 * denied, it sends the web page an error with code 0.
 */
package com.dravozo.aike.activity

import com.dravozo.aike.entity.AlbumData
import com.dravozo.aike.entity.WebBackBean
import com.dravozo.aike.entity.WebBackError
import com.dravozo.aike.utils.onExResult
import com.dravozo.aike.utils.GsonUtil

/**
 * 判断打开相册的权限
 */
class AlbumPermissionCallback(private val owner: AlbumMenuClickListener): (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            GsonUtil.instance.gsonToBean(owner.data, AlbumData::class.java).apply {
                // max, type and allowVideo are fields of the parsed AlbumData, which is the
                // receiver inside the apply block.
                owner.presenter.gallerySelectNew(owner.callback, max, type, allowVideo)
            }
        } else {
            // When callback is null, the denial is dropped and nothing else is reported.
            owner.callback?.onExResult(WebBackError(WebBackBean("请求相册权限失败",0)))
        }
    }
}
