/*
 * Audio output routes, each with a string type and display text.
 */
package com.dravozo.aike.enums

enum class PlayDeviceOutputType (var type:String,var desc:String){
    HEADSET("0","耳机"),
    ON_SPEAKERPHONE("1","免提"),
    RECEIVER("2","听筒"),
}
