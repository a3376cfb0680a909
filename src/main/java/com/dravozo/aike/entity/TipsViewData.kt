package com.dravozo.aike.entity

/**
 * @Description 提示信息实体类
 *
 */
data class TipsViewData (
    var maxLength: Int,
    var minLength: Int,
    var inputHint: String,
    var tipsMsg: String,
    var isTipsMsgShow: Boolean,
    var errorTips: String,
    var showImgTips: Boolean,
    var required: Boolean,
    var editLimit: String
    )
