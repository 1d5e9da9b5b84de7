/*
 * Call data record in which type and entityId can change, while desc and state are fixed once
 * built.
 */
package com.jalberio.im.component.voip.domain.entity

import com.jalberio.im.component.voip.type.SessionType

data class RtcData(
    var type: SessionType = SessionType.NONE,
    var entityId: Int = -1,
    val desc: String = "",
    val state: Int = 0
)
