/*
 * Holds notification click data as a string that may be null.
 */
package com.dravozo.aike.entity

data class NotificationClickData(var data: String?)
