/*
 * Describes an uploaded sticker with an optional name, read from JSON "name", and optional string
 * tags, and carries it through Parcel. The name is written first and the tag list second, and
 * createFromParcel reads them in that order.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StickerUploadResponseMeta(
    @Json(name = "name")
    val stickerName: String? = null,
    val tags: List<String>? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<StickerUploadResponseMeta> {
        override fun createFromParcel(parcel: Parcel): StickerUploadResponseMeta {
            return StickerUploadResponseMeta(
                parcel.readString(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<StickerUploadResponseMeta?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(stickerName)
        // writeStringList records a null list itself, and createStringArrayList then returns null,
        // so no presence flag is needed.
        dest.writeStringList(tags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
