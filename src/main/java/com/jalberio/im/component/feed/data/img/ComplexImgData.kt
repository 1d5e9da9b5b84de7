/*
 * Groups optional pre, hd and raw image data for one image, plus a local realPath marked
 * @Transient, which Moshi leaves out of JSON.
 */
package com.jalberio.im.component.feed.data.img

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import kotlin.jvm.Transient

@Parcelize
@JsonClass(generateAdapter = true)
data class ComplexImgData(
    val pre: ComplextImageDataHd? = null,
    var hd: ComplextImageDataHd? = null,
    var raw: ComplexImageDataRaw? = null,
    @Transient var realPath: String = ""
) : Parcelable
