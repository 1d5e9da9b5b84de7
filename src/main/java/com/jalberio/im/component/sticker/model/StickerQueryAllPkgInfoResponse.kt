/*
 * Holds the result of a sticker package query, either a list of packages or error info, and moves
 * through JSON or a Parcel. Each nullable field is written as an int flag, 0 for absent and 1 for
 * present, followed by its content; the list also gets its size. createFromParcel reads them back
 * in the same order.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.parcelableCreator

@JsonClass(generateAdapter = true)
data class StickerQueryAllPkgInfoResponse(
    val data: List<StickerQueryPkgInfo>? = null,
    val error: CommonDesoErrorInfo? = null

):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            data.forEach { it.writeToParcel(parcel, flags) }
        }
        if (error == null) {
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            error.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<StickerQueryAllPkgInfoResponse> {
        override fun createFromParcel(parcel: Parcel): StickerQueryAllPkgInfoResponse {
            val data = if (parcel.readInt() != 0) {
                val dataSize = parcel.readInt()
                // Elements are read one after another from the same parcel, so the size written
                // before them must match exactly. For example, an empty list round-trips as flag 1
                // and size 0.
                List<StickerQueryPkgInfo>(dataSize){
                    StickerQueryPkgInfo.CREATOR.createFromParcel(parcel)
                }
            }else{null}

            val error = if (parcel.readInt() != 0) {
                parcelableCreator<CommonDesoErrorInfo>().createFromParcel(parcel)
            }else{null}
            return StickerQueryAllPkgInfoResponse(data, error)
        }

        override fun newArray(size: Int): Array<StickerQueryAllPkgInfoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
