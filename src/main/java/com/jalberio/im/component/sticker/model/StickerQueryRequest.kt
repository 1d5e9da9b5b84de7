/*
 * Carries the sticker id for a sticker query, serialized under the key sticker_id and defaulting
 * to "*" when the constructor gets no value, and can be passed through a Parcel as one string.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StickerQueryRequest(
        @Json(name = "sticker_id")
        val stickerId: String = "*"
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stickerId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StickerQueryRequest> {
        override fun createFromParcel(parcel: Parcel): StickerQueryRequest {
            // Reads back the one string that writeToParcel wrote; !! throws if the parcel yields
            // null.
            return StickerQueryRequest(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<StickerQueryRequest?> {
            return arrayOfNulls(size)
        }
    }
}
