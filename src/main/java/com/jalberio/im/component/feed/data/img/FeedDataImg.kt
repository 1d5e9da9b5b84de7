/*
 * Holds a feed image's preview, HD and raw variants; realPath is Transient, so Moshi leaves it at
 * its default.
 */
package com.jalberio.im.component.feed.data.img

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class FeedDataImg(
    var pre: FeedDataImgPre? = null,
    var hd: FeedDataImgHd? = null,
    var raw: FeedDataImgRaw? = null,
    @Transient var realPath: String = "",
) : Parcelable
