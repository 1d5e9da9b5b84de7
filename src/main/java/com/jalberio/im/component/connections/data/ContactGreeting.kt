/*
 * Holds one contact entry decoded from JSON by the generated Moshi adapter, plus transient
 * list-display fields that both JSON and Java serialization skip. The index getter and setter each
 * choose displayName when it is non-empty and fall back to name, so a read and a following write
 * hit the same field.
 */
package com.jalberio.im.component.connections.data

import android.text.TextUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableEntity
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ContactGreeting(
    val peer: Int = -1,
    val uid: String = "",
    var name: String = "",
    @Json(name = "display_name")
    var displayName: String? = "",
    val gender: Int? = -1,
    @Json(name = "gender_local")
    val genderLocal: String? = "",
    val location: Int? = 0,
    @Json(name = "location_local")
    val locationLocal: String? = "",
    val relationship: Int? = -1,
    @Json(name = "peer_info")
    val peerInfo: PeerInfo? = null,
    @Transient
    var firstLetter: String? = "#",
    @Transient
    var alphabet: String? = "#",
    @Transient
    val header: Boolean = false,
    @Transient
    var checked: Boolean = false,
    @Transient
    var avatarCachePath: String? = ""
) :
    Serializable, IndexableEntity {
    /**
     * An empty or null displayName counts as absent; for example displayName "" with name "abc"
     * returns "abc".
     */
    override fun getFieldIndexBy(): String {
        return if (!TextUtils.isEmpty(displayName)) displayName!! else name
    }

    /**
     * The choice is made again on each call, so writing an empty string into displayName makes
     * later reads fall back to name.
     */
    override fun setFieldIndexBy(indexField: String) {
        if (!TextUtils.isEmpty(displayName))
            this.displayName = indexField
        else
            this.name = indexField
    }

    override fun setFieldPinyinIndexBy(alphabet: String) {
        this.alphabet = alphabet
    }
}
