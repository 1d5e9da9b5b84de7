/*
 * Holds a nullable integer read from res_code into code and an optional value object; both default
 * to null, and instances are Parcelable.
 */
package com.jalberio.im.component.video.model

import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
@StabilityInferred(parameters = 0)
data class EpisodeKvResponseData(
    @Json(name = "res_code") val code: Int? = null,
    val value: EpisodePostValueData? = null,
) : Parcelable
