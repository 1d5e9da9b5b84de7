/*
 * Serializes RtcData to a JSON object, with entityId as senderId and desc as text.
 */
package com.jalberio.im.component.voip.extension

import com.jalberio.im.component.voip.domain.entity.RtcData

import org.json.JSONObject

fun RtcData.toJson(): String {
    return JSONObject().apply {
        put("senderId", entityId)
        put("text", desc)
    }.toString()
}
