/*
 * Holds the reply to a sticker upload, where the JSON "filename" becomes stickerId, along with
 * optional metadata, and carries it through Parcel. writeToParcel writes stickerId as a nullable
 * string, then an int flag and the metadata only when it is present. createFromParcel reads them
 * back in that same order.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StickerUploadResponse(
    @Json(name = "filename")
    val stickerId: String? = null,
    @Json(name = "metadata")
    val metadata: StickerUploadResponseMeta? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<StickerUploadResponse> {
        override fun createFromParcel(parcel: Parcel): StickerUploadResponse {
            return StickerUploadResponse(
                parcel.readString(),
                if (parcel.readInt() == 0) null else StickerUploadResponseMeta.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<StickerUploadResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Parcel strings carry their own null marker, so stickerId needs no separate flag, unlike
        // metadata.
        dest.writeString(stickerId)
        if (metadata == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            metadata.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
