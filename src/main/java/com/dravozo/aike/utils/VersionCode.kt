@file:JvmName("VersionCodeExt")

package com.dravozo.aike.utils

/** 版本名转可比较的数字，见 getVersionCode(String) */
fun String.getVersionCode(): Int = getVersionCode(this)
