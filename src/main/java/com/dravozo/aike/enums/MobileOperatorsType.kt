/*
 * Mobile carriers, each with a numeric type and display text.
 */
package com.dravozo.aike.enums

enum class MobileOperatorsType (var type:Int,var desc:String){
    CHINA_MOBILE_TYPE(0,"移动"),
    CHINA_UNICOM_TYPE(1,"联通"),
    CHINA_TELECOM_TYPE(2,"电信")
}
