/*
 * Holds a message's complex content as json and blob strings plus call data. Moshi's generated
 * adapter leaves out the two @Transient properties, so after decoding they hold their null
 * defaults.
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.voip.domain.data.DesoRtcJsonData
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ContentComplexData(
    var json: String? = "",
    var blob: String? = "",
    @Transient var dataFeedPost: FeedDataPost? = null,
    @Transient var complexData: ComplexData? = null,
    var desoRtcJsonData: DesoRtcJsonData? = null,
) : Parcelable
