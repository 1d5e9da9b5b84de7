/*
 * Holds one message payload with an optional part for each content kind, parcelable and mapped to
 * JSON. The @Json names rename keys, so image reads "img", sticker reads "info" and cloudKvs4
 * reads "kvs4".
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import kotlinx.parcelize.Parcelize

/**
 * type defaults to 0 and every other property defaults to null, so any absent key keeps these
 * values; all properties stay mutable after parsing.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class ComplexData(
    var type: Int? = 0,
    var text: String? = null,
    @Json(name = "img")
    var image: ComplexImgData? = null,
    var file: FeedDataFile? = null,
    @Json(name = "loc")
    var location: ComplexLocationData? = null,
    @Json(name = "link_preview")
    var linkPreviewData: ComplexLinkPreviewData? = null,
    @Json(name = "transaction")
    var transaction: ComplexBeepayTransactionData? = null,
    @Json(name = "episode")
    var episode: ComplexVideoEpisodeData? = null,
    @Json(name = "episodes")
    var episodes: ComplexVideoEpisodeData? = null,
    @Json(name = "info")
    var sticker: ComplexStickerData? = null,
    @Json(name = "kvs4")
    var cloudKvs4: ComplexCloudKvs4Data? = null
    ) : Parcelable
