/*
 * Holds an audio message's content parts together with a mutable remaining-time counter, and is
 * both parcelable and JSON-serialisable through a generated Moshi adapter.
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ContentAudioData(
    val metadata: ContentDataMeta? = null,
    val raw: ContentDataRaw? = null,
    val hd: ContentDataHd? = null,
    val preview: ContentDataPreview? = null,
    val thumbnail: String? = "",
    var remainMs: Long = 0
) : Parcelable
