/*
 * Describes a stored file: a folder flag, a size, and two base64 strings from the keys
 * sha256_32_base64 and sfn_base64. Every field is nullable and defaults to null.
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ComplexCloudKvs4Meta(
    @Json(name = "is_folder")
    var isFolder: Boolean? = null,

    @Json(name = "sha256_32_base64")
    var sha256: String? = null,

    @Json(name = "sfn_base64")
    var sfnBase64: String? = null,

    var size: Long? = null
) : Parcelable
