package com.dravozo.aike.lxytool

/** 时间工具由 utils.DateUtils 实现 */
typealias DateUtils = com.dravozo.aike.utils.DateUtils
