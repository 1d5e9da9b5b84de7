/*
 * Groups description and metadata strings, metadata info, device, desc, raw and preview objects
 * for Moshi JSON and Android parcels; metaData and metaDataInfo map to the keys "metadata" and
 * "metadata_info", while deleted is @Transient, so JSON skips it and it reads back as false.
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ContentFileData(
    @Json(name = "description")
    val description: String? = "",
    @Json(name = "metadata")
    val metaData: String? = "",
    @Json(name = "metadata_info")
    val metaDataInfo: MetaDataInfo? = null,
    var desc: ContentFileDescData? = null,
    var device:String? = null,
    val raw: ContentDataRaw? = null,
    val preview: ContentDataPreview? = null,
    @Transient var deleted: Boolean = false
): Parcelable
