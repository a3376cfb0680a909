package com.dravozo.aike.entity

/**
 * 七牛上传成功的返回 {id, file_url, duration}，与 UploadRecordBean 相同
 */
typealias QiNiuResponse = UploadRecordBean
