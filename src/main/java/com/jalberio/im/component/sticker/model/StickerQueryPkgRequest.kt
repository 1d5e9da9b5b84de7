/*
 * Carries the package id for a sticker package query, serialized under the key package_id and
 * defaulting to "*" when the constructor gets no value, and can be passed through a Parcel.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StickerQueryPkgRequest(
        @Json(name = "package_id")
        val packageId: String = "*"
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StickerQueryPkgRequest> {
        override fun createFromParcel(parcel: Parcel): StickerQueryPkgRequest {
            // Reads back the single string that writeToParcel wrote; !! throws if the parcel
            // yields null.
            return StickerQueryPkgRequest(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<StickerQueryPkgRequest?> {
            return arrayOfNulls(size)
        }
    }
}
