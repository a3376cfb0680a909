/*
 * Pairs a SalesDynamicsModel with a PushAppDialBean in one mutable holder.
 */
package com.dravozo.aike.entity

import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel

data class PushDataEvent(
    var model: SalesDynamicsModel,
    var bean : PushAppDialBean
)
