/*
 * Holds an optional boolean read from "anim" and an optional height, width and index. It moves
 * them through a Parcel with a presence flag for each field.
 */
package com.jalberio.im.component.feed.data.img

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * [Parcelable] Class to serialize or deserialize the information of object which represented by a
 * JSON reader.
 */
@JsonClass(generateAdapter = true)
data class FeedDataImgRaw(
    @Json(name = "anim")var isGif: Boolean? = false,
    @Json(name = "h")var height: Int? = null,
    @Json(name = "w")var width: Int? = null,
    @Json(name = "idx")var index: Int? = 0,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // isGif is written as flag 1, then 1 for true or 0 for false. createFromParcel turns any
        // non-zero value back into true.
        if (isGif == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(if (isGif!!) 1 else 0) };
        if (height == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(height!!) };
        if (width == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(width!!) };
        if (index == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(index!!) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedDataImgRaw> {
        override fun createFromParcel(parcel: Parcel): FeedDataImgRaw {
            // Arguments are evaluated left to right, so the reads follow the write order, and each
            // value is read only after a non-zero flag. Example: 1, 1, 0, 1, 40, 1, 3 gives isGif
            // true, height null, width 40 and index 3.
            return FeedDataImgRaw(
                if (parcel.readInt() == 0) null else parcel.readInt()!=0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<FeedDataImgRaw?> {
            return arrayOfNulls(size)
        }
    }
}
