package com.dravozo.aike.entity

/**
 * 标题栏菜单项（SetMenuPicData.items 的元素），点击后回传给 H5
 */
data class Item(
    var id: String?,
    var name: String?
)
