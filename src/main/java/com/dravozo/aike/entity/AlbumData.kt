package com.dravozo.aike.entity

/**
 * H5 选相册图片的参数：最多张数、类型、是否可选视频
 */
data class AlbumData(
    var max: Int,
    var type: String?,
    var allowVideo: Boolean
)
