package com.dravozo.aike.entity

/**
 * 打开文件
 */
data class OpenFileBean(

        var url: String?
)
