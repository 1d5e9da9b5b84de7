/*
 * Carries invite link data for the JSON calls, mapping some fields to other JSON names and taking
 * the token from LoginRepository when none is given. longLink copies _longLink once at
 * construction and URL-decodes it on read only when it holds the encoded marker.
 */
package com.jalberio.im.component.invite.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.utils.extension.urlDecode
import unnamed.LoginRepository

@JsonClass(generateAdapter = true)
class InviteLinkEntity(
    @Json(name = "greeting") var _longLink: String = "",
    @Json(name = "space_name") var spaceName: String? = "",
    @Json(name = "id") var uid: String? = "",
    var name: String? = "",
    val ttl: Int = 0,
    val sd: String = "",
    var token: String = LoginRepository.inviteToken
) {
    var longLink: String = _longLink
        get() = if (field.contains("%5B%5Bwire.")) {
            field.urlDecode()
        } else {
            field
        }

    override fun toString(): String {
        return "\r\nname=${name}, \r\nspace name=${spaceName} \r\nlongLink=${longLink}"
    }
}
