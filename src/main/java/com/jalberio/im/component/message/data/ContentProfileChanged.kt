/*
 * Carries two optional integers and two optional strings, defaulting to zero or empty, handled by
 * Moshi and passable as a Parcelable.
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ContentProfileChanged(

	val modified: Int?=0,

	val location: Int?=0,

	@Json(name="location_local")
	val locationLocal: String?="",

	val name: String?=""
) : Parcelable
