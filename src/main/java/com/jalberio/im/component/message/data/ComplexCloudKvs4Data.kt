/*
 * Pairs a file name, which defaults to empty, with an optional ComplexCloudKvs4Meta under the JSON
 * keys filemeta and filename; it is also Parcelable.
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ComplexCloudKvs4Data(
    @Json(name = "filemeta")
    var meta: ComplexCloudKvs4Meta? = null,

    @Json(name = "filename")
    var fileName: String? = ""
) : Parcelable
