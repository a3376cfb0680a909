package com.dravozo.aike.recording.cosnt

/** 录音模块的日志名沿用 utils.aliyunLogUtils.HandleLogEntity */
typealias HandleLogEntity = com.dravozo.aike.utils.aliyunLogUtils.HandleLogEntity
