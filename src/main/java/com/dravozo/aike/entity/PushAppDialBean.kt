package com.dravozo.aike.entity

import com.dravozo.aike.recording.entities.databean.DialMsgBean

/** 推送来的拨号请求即拨号链的 DialMsgBean */
typealias PushAppDialBean = DialMsgBean
