/*
 * Holds an optional height and width plus an index, mapped by Moshi from "h", "w" and "idx". It
 * writes them to a Parcel in the same order that CREATOR reads them back.
 */
package com.jalberio.im.component.feed.data.img

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedDataImgPre(
    @Json(name = "h")var height: Int? = null,
    @Json(name = "w")var width: Int? = null,
    @Json(name = "idx")var index: Int = 0,
) : Parcelable {

    /**
     * Each nullable Int is written as a flag: 0 for null, or 1 followed by the value. Index
     * follows without a flag. Example: height null, width 5, index 2 gives 0, 1, 5, 2.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (height == null) parcel.writeInt(0) else {parcel.writeInt(1);parcel.writeInt(height!!)};if (width == null) parcel.writeInt(0) else {parcel.writeInt(1);parcel.writeInt(width!!)};parcel.writeInt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedDataImgPre> {
        override fun createFromParcel(parcel: Parcel): FeedDataImgPre {
            return FeedDataImgPre(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<FeedDataImgPre?> {
            return arrayOfNulls(size)
        }
    }
}
