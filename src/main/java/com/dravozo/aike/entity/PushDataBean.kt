/*
 * Holds one push notification record: timing, ring and vibrate flags, target subject, user and
 * badge count, plus a nested extras object.
 */
package com.dravozo.aike.entity

data class PushDataBean(

    val category:Long,
    val created_at:Long,
    val extras:Extras,
    val id:Long,
    val is_ring:Boolean,
    val is_vibrate:Boolean,
    val notifiable_id:Int,
    val notifiable_type:String,
    val notify_type:String,
    val push_type:Long,
    val subject_id:String,
    val subject_type:String,
    val text:String,
    val title:String,
    val user_id:Long,
    val lx_badge_number:Int
){

      /**
       * A second title and text pair, kept apart from the top-level fields.
       */
      data class Extras(
        val text:String,
        val title:String,

    )

}
