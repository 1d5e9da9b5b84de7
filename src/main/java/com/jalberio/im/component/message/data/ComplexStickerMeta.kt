package com.jalberio.im.component.message.data

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.utils.extension.dpToPxFloat

import kotlinx.parcelize.Parcelize

/**
 * 自定义表情meta数据
 * @property stickerName String?
 * @property tags List<String>?
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class ComplexStickerMeta(
    @Json(name = "name")
    var stickerName:String? = null,
    var tags:List<String>? = null,
    var width: Float = 106.dpToPxFloat(),
    var height: Float = 106.dpToPxFloat()
):Parcelable
