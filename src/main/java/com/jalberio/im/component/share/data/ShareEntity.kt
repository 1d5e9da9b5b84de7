/*
 * Share target data whose package name is optional and has a default.
 */
package com.jalberio.im.component.share.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareEntity(
	val name: String,
	val type: Int,
	val pkgName: String? = "",
)
