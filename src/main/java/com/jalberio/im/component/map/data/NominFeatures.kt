/*
 * One feature with nullable properties and geometry, plus a mutable checked flag that defaults to
 * false.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NominFeatures(
    val properties: NominProperties? = null,
    val geometry: LocationPoint? = null,
    var checked: Boolean = false,
) {

}
