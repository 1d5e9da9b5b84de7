/*
 * A mutable data class pairing two nullable strings, offloaded and url, that Moshi maps through
 * ContentDataOffloadJsonAdapter and Android parcels as two strings in that order.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class ContentDataOffload(
    var offloaded: String? = "",
    var url: String? = "",
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null and readString returns it, so no presence flag is needed here.
        // The Creator must still read offloaded before url.
        parcel.writeString(offloaded)
        parcel.writeString(url)
    }

    class Creator : Parcelable.Creator<ContentDataOffload> {
        override fun createFromParcel(parcel: Parcel): ContentDataOffload {
            return ContentDataOffload(
                offloaded = parcel.readString(),
                url = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ContentDataOffload?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentDataOffload> = Creator()
    }
}
