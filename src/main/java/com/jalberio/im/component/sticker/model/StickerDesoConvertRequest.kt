package com.jalberio.im.component.sticker.model

import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

/**
 * 表情图片转换请求
 *
 * @property filename 要转换的文件名
 * @property skipConversion 是否跳过转换
 */
@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
@Parcelize
data class StickerDesoConvertRequest(
    var filename: String,
    @Json(name = "skip_conversion") var skipConversion: Boolean = false
) : Parcelable
