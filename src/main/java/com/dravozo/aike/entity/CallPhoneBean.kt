/*
 * Groups a call's identifiers, numbers and options into one value whose fields are all read-only
 * except mainNumber.
 */
package com.dravozo.aike.entity

data class CallPhoneBean(val call_id: String,
                         val name: String,
                         val name_type: String,
                         val caller_id: String,
                         val caller_type: String,
                         val companyName: String,
                         val number: String,
                         val middle_call_number: String,
                         val enable_carousel: Boolean = false,
                         val carousel_card_no: String,
                         val transferCallState: Boolean = false,
                         var mainNumber: String = "",
                         val call_mode: String = "",
                         val isBath: Boolean = false,
                         val ext: String = ""
)
