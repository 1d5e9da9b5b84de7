/*
 * Holds the delete call's outcome, false when the reply omits it.
 */
package com.jalberio.im.component.invite.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InviteLinkDeleteResponse(val result: Boolean = false)
