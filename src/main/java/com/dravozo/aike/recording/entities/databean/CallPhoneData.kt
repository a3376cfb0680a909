/*
 * Pairs a dial message with a sales-dynamics record; either may be null.
 */
package com.dravozo.aike.recording.entities.databean

import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel

data class CallPhoneData(
        var dialMsgBean: DialMsgBean?,
        var sqlBean: SalesDynamicsModel?
)
