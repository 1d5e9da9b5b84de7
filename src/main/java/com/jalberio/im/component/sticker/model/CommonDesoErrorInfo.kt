package com.jalberio.im.component.sticker.model

import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

/**
 * 表情图片转换返回的错误详情
 */
@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
@Parcelize
data class CommonDesoErrorInfo(
    var code: Int? = null,
    var message: String? = null
) : Parcelable
