/*
 * Holds five nullable fields that Moshi maps through ContentDataHdJsonAdapter and that Android
 * parcels by hand. writeToParcel and Creator.createFromParcel must agree on one field order: type,
 * width, height, offloaded, url.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
class ContentDataHd(
    val type: String? = "",
    val width: Int? = -1,
    val height: Int? = -1,
    val offloaded: String? = "",
    val url: String? = "",
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)

        // A nullable int is written as a presence flag and then the value. Null writes a single 0,
        // and 640 writes 1 and then 640, so the reader takes one or two ints.
        if (width == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(width)
        }
        if (height == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(height)
        }

        parcel.writeString(offloaded)
        parcel.writeString(url)
    }

    class Creator : Parcelable.Creator<ContentDataHd> {
        override fun createFromParcel(parcel: Parcel): ContentDataHd {
            // Kotlin evaluates named arguments in the order they are written here, which keeps
            // each read aligned with the matching write in writeToParcel.
            return ContentDataHd(
                type = parcel.readString(),
                width = if (parcel.readInt() == 0) null else parcel.readInt(),
                height = if (parcel.readInt() == 0) null else parcel.readInt(),

                offloaded = parcel.readString(),
                url = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ContentDataHd?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentDataHd> = Creator()
    }
}
