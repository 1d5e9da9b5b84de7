/*
 * Carries the reply to a sticker query, an optional payload and an optional error that both
 * default to null, and moves it across Android components through Parcel. Each field is written as
 * an int presence flag, 1 or 0, followed by the nested object only when the flag is 1.
 * createFromParcel reads flags and objects back in exactly that order, so the two methods must
 * change together.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass
import kotlinx.parcelize.parcelableCreator

@JsonClass(generateAdapter = true)
data class StickerQueryStickerResponse(
    val data: StickerQueryStickerInfo? = null,
    val error: CommonDesoErrorInfo? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<StickerQueryStickerResponse> {
        override fun createFromParcel(parcel: Parcel): StickerQueryStickerResponse {
            // Arguments evaluate left to right, so the data flag and body are read before the
            // error ones, matching writeToParcel.
            return StickerQueryStickerResponse(
                if (parcel.readInt() == 0) null else parcelableCreator<StickerQueryStickerInfo>().createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcelableCreator<CommonDesoErrorInfo>().createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<StickerQueryStickerResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (data == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
        if (error == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            error.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
