/*
 * Single-field Moshi data class whose key defaults to an empty string.
 */
package com.jalberio.im.component.invite.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InviteLinkPostResponse(
  val key: String = "",
)
