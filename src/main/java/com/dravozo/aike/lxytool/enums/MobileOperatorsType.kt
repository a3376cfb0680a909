/*
 * Pairs each mobile carrier with a numeric type and description.
 */
package com.dravozo.aike.lxytool.enums

/**
 *  运营商类型枚举类
 */
enum class MobileOperatorsType(var type: Int, var desc: String) {
    CHINA_MOBILE_TYPE(0, "移动"),
    CHINA_UNICOM_TYPE(1, "联通"),
    CHINA_TELECOM_TYPE(2, "电信")
}
