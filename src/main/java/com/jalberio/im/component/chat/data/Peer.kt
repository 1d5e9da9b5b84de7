/*
 * Holds a contact summary that Moshi builds from JSON through a generated adapter, using the
 * constructor defaults (-1, empty string, 0) for missing keys. Android can pass it between
 * components as a Parcelable. writeToParcel and ParcelCreator.createFromParcel share a positional
 * format. Each nullable Int is written as a presence int: 0 for null with nothing after it, or 1
 * followed by the value. Each String is written with writeString. Both methods must therefore keep
 * the same field order.
 */
package com.jalberio.im.component.chat.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Peer(
    @Json(name = "peer")
    val peerId: Int? = -1,
    val uid: String? = "",
    val name: String? = "",
    @Json(name = "display_name")
    val displayName: String? = "",
    val gender: Int? = -1,
    @Json(name = "gender_local")
    val genderLocal: String? = "",
    val location: Int? = -1,
    @Json(name = "location_local")
    val locationLocal: String? = "",
    val relationship: Int? = -1,
    @Json(name = "group_size")
    val groupSize: Int? = 0,
) : Parcelable{


    companion object {
        /**
         * A `Parcelable.Creator` that instantiates [Peer] objects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Peer> = ParcelCreator()
    }
    class ParcelCreator : Parcelable.Creator<Peer> {
        /**
         * Named arguments are evaluated in the order written, so the reads below happen in the
         * same order as the writes in writeToParcel. Any nonzero presence int counts as present. A
         * null read back stays null instead of taking the JSON default.
         */
        override fun createFromParcel(parcel: Parcel): Peer {
            var _id:Int? = null
            if(parcel.readInt()!=0){
                _id = parcel.readInt()
            }
            return Peer(
                peerId = _id,
                uid = parcel.readString(),
                name = parcel.readString(),
                displayName = parcel.readString(),
                gender = if(parcel.readInt()!=0) parcel.readInt() else null,
                genderLocal = parcel.readString(),
                location= if(parcel.readInt() != 0) parcel.readInt() else null,
                locationLocal = parcel.readString(),
                relationship = if(parcel.readInt()!=0) parcel.readInt() else null,
                groupSize = if(parcel.readInt()!=0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<Peer?> {
            return arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (peerId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(peerId)
        }
        dest.writeString(uid)
        dest.writeString(name)
        dest.writeString(displayName)
        if (gender == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(gender)
        }
        dest.writeString(genderLocal)
        if (location== null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(location)
        }
        dest.writeString(locationLocal)
        if(relationship == null){
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(relationship)
        }
        // relationship and groupSize come last, with no String after them, which matches the final
        // two reads in createFromParcel.
        if(groupSize == null){
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(groupSize)
        }
    }
}
