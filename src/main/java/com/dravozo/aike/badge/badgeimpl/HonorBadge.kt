/*
 * Sends HuaweiBadge's change_badge call to a different provider uri.
 */
package com.dravozo.aike.badge.badgeimpl

/**
 * 荣耀：与华为同样的角标 provider，地址不同
 */
class HonorBadge : HuaweiBadge() {
    override val uri = "content://com.hihonor.android.launcher.settings/badge/"
}
