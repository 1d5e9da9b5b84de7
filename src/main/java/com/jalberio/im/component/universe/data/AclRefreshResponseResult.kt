/*
 * Result payload of an ACL refresh: a nullable banned flag from "is_banned" and the replacement
 * blob from "updated_aclblob". It can be parceled for passing between Android components.
 */
package com.jalberio.im.component.universe.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AclRefreshResponseResult(
    @Json(name = "is_banned") var banned: Boolean? = null,
    @Json(name = "updated_aclblob") val aclblob: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AclRefreshResponseResult> = object : Parcelable.Creator<AclRefreshResponseResult> {
            override fun createFromParcel(parcel: Parcel): AclRefreshResponseResult {
                return AclRefreshResponseResult(
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                )
            }

            override fun newArray(size: Int): Array<AclRefreshResponseResult?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val banned = this.banned
        // The argument is evaluated first, so a non-null flag writes 1 and then 1 or 0, while null
        // writes a single 0; createFromParcel reads the first int and reads a second only when the
        // first is nonzero.
        dest.writeInt(
            if (banned == null) {
                0
            } else {
                dest.writeInt(1)
                if (banned) 1 else 0
            }
        )
        dest.writeString(aclblob)
    }
}
