/*
 * Wraps a single push message string in a mutable data holder.
 */
package com.dravozo.aike.entity

data class PushMsgEvent (var pushMsgContext: String )
