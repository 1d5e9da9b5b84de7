package com.jalberio.im.component.message.data

import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

/**
 * Metadata about the file content.
 */
@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
@Parcelize
public data class MetaDataInfo(
    val hash: String? = "",
    val size: Long? = 0L,
    @Json(name = "last_modify_time")
    val lastModifiedTime: Long? = 0L,
) : Parcelable
