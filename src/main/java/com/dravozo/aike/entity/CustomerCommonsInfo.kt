/*
 * Wrapper exposing one FollowConfig through follow_config, with data-class equality and copy.
 */
package com.dravozo.aike.entity

data class CustomerCommonsInfo(
    var follow_config: FollowConfig
)
