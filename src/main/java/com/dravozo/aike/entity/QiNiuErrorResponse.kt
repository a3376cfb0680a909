package com.dravozo.aike.entity

/**
 * 上传失败时 ResponseInfo.error 中的 JSON；errCode 614 表示文件已存在
 */
data class QiNiuErrorResponse(
    var errCode: Int,
    var message: String? = null
)
