package com.jalberio.im.component.sticker.model

import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

/**
 * 表情图片转换返回的结果
 */
@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
@Parcelize
data class StickerDesoConvertResult(
    @Json(name = "id") var stickerId: String? = null
) : Parcelable
