/*
 * Holds a location's name, address and geoSystem strings and parcels them as three consecutive
 * strings, nulls included. ContentLocationData embeds it after a presence flag.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentLocationDataDescription(
    val name: String? = "",
    val address: String? = "",
    val geoSystem: String? = "",
): Parcelable {
    /**
     * Reads the strings in the order writeToParcel writes them; swapping either side would mix up
     * name, address and geoSystem.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(geoSystem)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentLocationDataDescription> {
        override fun createFromParcel(parcel: Parcel): ContentLocationDataDescription {
            return ContentLocationDataDescription(parcel)
        }

        override fun newArray(size: Int): Array<ContentLocationDataDescription?> {
            return arrayOfNulls(size)
        }
    }
}
