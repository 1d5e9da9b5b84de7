/*
 * Top-level location response: status and metadata fields plus result sets. Every property is
 * nullable, with a default used when the JSON omits it.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationResultData(

    val authenticationResultCode: String? = "",
    val brandLogoUri: String? = "",
    val copyright: String? = "",
    val statusCode: Int? = -1,
    val statusDescription: String? = "",
    val traceId: String? = "",
    val resourceSets: List<LocationByPointResourceSet>? = null
)
