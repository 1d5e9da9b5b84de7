/*
 * Holds the optional success flag of a block-user reply and moves it through an Android Parcel,
 * keeping a missing value apart from false.
 */
package com.jalberio.im.component.universe.data

import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BlockUserResponseData(
    val success: Boolean? = null,
):Parcelable{
    override fun describeContents() = 0

    // Null flag first, then the value as 1/0
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        if (success == null) {
            dest.writeInt(0)
            return
        }
        dest.writeInt(1)
        dest.writeInt(if (success) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<BlockUserResponseData> {
        override fun createFromParcel(parcel: android.os.Parcel): BlockUserResponseData {
            // Reads in the order writeToParcel wrote: a zero presence int gives null with no
            // second read; otherwise the next int maps 0 to false and any other value to true.
            return BlockUserResponseData(if (parcel.readInt() == 0) null else parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<BlockUserResponseData?> {
            return arrayOfNulls(size)
        }
    }

}
