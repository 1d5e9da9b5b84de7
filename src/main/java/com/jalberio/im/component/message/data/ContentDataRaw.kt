/*
 * Holds one content entry of a message, built from JSON by the generated Moshi adapter and passed
 * between Android components as a Parcelable. writeToParcel and createFromParcel must handle the
 * same fields in the same order: type, width, height, offloaded, url.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

/**
 * Represents a content data within the message object.
 */
@JsonClass(generateAdapter = true)
class ContentDataRaw(
    val type: String? = "",
    val width: Int?,
    val height: Int?,
    val offloaded: String? = "",
    val url: String? = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        // Each nullable Int is written as a presence flag, followed by the value only when
        // present, e.g. width 320 writes 1 then 320, while a null width writes just 0.
        if (width == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(width)
        }
        if (height == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(height)
        }
        dest.writeString(offloaded)
        dest.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<ContentDataRaw> {
        override fun newArray(size: Int): Array<ContentDataRaw?> {
            return arrayOfNulls(size)
        }

        /**
         * A zero flag is read without reading a value int, so that later fields stay aligned with
         * what writeToParcel wrote.
         */
        override fun createFromParcel(parcel: Parcel): ContentDataRaw {
            return ContentDataRaw(
                type = parcel.readString(),
                width = if (parcel.readInt() == 0) null else parcel.readInt(),
                height = if (parcel.readInt() == 0) null else parcel.readInt(),
                offloaded = parcel.readString(),
                url = parcel.readString()
            )
        }
    }
}
