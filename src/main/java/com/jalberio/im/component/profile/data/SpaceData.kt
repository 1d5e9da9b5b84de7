/*
 * Serializable holder whose constructor defaults fill any key the adapter does not find.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SpaceData(
    var enable: Boolean? = true,
    var mode: String? = ""
) : Serializable
