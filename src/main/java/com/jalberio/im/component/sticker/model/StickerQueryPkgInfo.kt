/*
 * Describes one sticker package: its id, name, optional icons and sticker list, with the first two
 * mapped from the JSON keys "id" and "name". writeToParcel emits the two strings, then a 0/1 flag
 * plus icons, then a 0/1 flag plus the size and each sticker. createFromParcel must read in
 * exactly that order because a Parcel carries no field names.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.parcelableCreator

@JsonClass(generateAdapter = true)
data class StickerQueryPkgInfo(
    @Json(name = "id")
    val packageId:String = "",
    @Json(name = "name")
    val packageName:String? = null,
    val icons:StickerQueryPkgInfoIcons? = null,
    val stickers:List<StickerQueryStickerInfo>? = null
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageId)
        parcel.writeString(packageName)
        if (icons == null) { //parcel icons;
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            icons.writeToParcel(parcel, flags)
        }
        if (stickers == null) { //parcel stickers
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(stickers.size)
            stickers.forEach { it.writeToParcel(parcel, flags) }
        }
    }
    companion object CREATOR : Parcelable.Creator<StickerQueryPkgInfo> {
        override fun createFromParcel(parcel: Parcel): StickerQueryPkgInfo {
            val packageId = parcel.readString()
            val packageName = parcel.readString()
            val icons = if (parcel.readInt() == 0) {
                null
            }else{
                StickerQueryPkgInfoIcons.CREATOR.createFromParcel(parcel)
            }
            val stickers = if (parcel.readInt()== 0) {
                null
            }else{
                val stickersSize = parcel.readInt()
                List<StickerQueryStickerInfo>(stickersSize){
                    parcelableCreator<StickerQueryStickerInfo>().createFromParcel(parcel)
                }
            }
            // packageId is a non-null String, so writeToParcel never writes null there. The !!
            // relies on the parcel coming from that method, and a null string in that slot throws
            // NullPointerException.
            return StickerQueryPkgInfo(packageId = packageId!!,
                packageName = packageName,
                icons = icons, stickers = stickers)
        }

        override fun newArray(size: Int): Array<StickerQueryPkgInfo?> {
            return arrayOfNulls(size)
        }
    }
}
