package com.dravozo.aike.entity

/**
 * EventBus：重新拉取来电弹屏 / 挂断跟进开关（true 为切换企业后）
 */
data class MainActivityInitData(val switchOrg: Boolean)
