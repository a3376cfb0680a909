/*
 * Share targets, each with a numeric type and display text.
 */
package com.dravozo.aike.enums

enum class ShareType (var type:Int,var desc:String){
    H5(0,"H5"),
    APPLET(1,"小程序")
}
