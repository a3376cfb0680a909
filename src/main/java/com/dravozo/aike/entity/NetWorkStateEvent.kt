/*
 * Carries one mutable network state value defined by NetStateMonitor.
 */
package com.dravozo.aike.entity

import com.dravozo.aike.network.NetStateMonitor

data class NetWorkStateEvent(
        var netState: NetStateMonitor.NetState
)
