/*
 * Wraps one sticker for JSON through Moshi and for Parcel transfer. The parcel holds only the
 * wrapped sticker's own bytes, so it must match StickerQueryStickerInfo's parcel format.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.parcelableCreator

@JsonClass(generateAdapter = true)
data class StickerDesoPutData(
    val sticker: StickerQueryStickerInfo
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        sticker.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<StickerDesoPutData> {
        override fun createFromParcel(parcel: Parcel): StickerDesoPutData {
            // No presence flag is written, so this always reads a sticker and never yields null.
            return StickerDesoPutData(parcelableCreator<StickerQueryStickerInfo>().createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<StickerDesoPutData?> {
            return arrayOfNulls(size)
        }
    }
}
