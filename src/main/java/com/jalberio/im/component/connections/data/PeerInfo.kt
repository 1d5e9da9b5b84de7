/*
 * Describes a peer through ids, names, gender, location, relationship, group size and silent and
 * mute flags, with Moshi-generated JSON support that maps several fields to snake_case keys. It
 * also implements Parcelable so instances can pass between Android components. writeToParcel and
 * the private Parcel constructor must read and write the fields in exactly the same order. Each
 * nullable Int or Boolean is stored as a presence flag followed by its value, and each String goes
 * through writeString and readString. CREATOR is the static entry Android uses to rebuild
 * instances with that private constructor.
 */
package com.jalberio.im.component.connections.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PeerInfo(
    val peer: Int? = -1,
    val uid: String? = "",
    val name: String? = "",
    @Json(name = "display_name") val displayName: String? = "",
    val gender: Int? = -1,
    @Json(name = "gender_local") val genderLocal: String? = "",
    val location: Int? = 0,
    @Json(name = "location_local") val locationLocal: String? = "",
    val relationship: Int? = -1,
    @Json(name = "group_size") val groupSize: Int? = -1,
    val silent: Boolean? = false,
    val mute: Boolean? = false
) : Parcelable {
    // Nullable numbers and booleans are preceded by a presence flag (0 = null).
    private constructor(parcel: Parcel) : this(
        peer = if (parcel.readInt() == 0) null else parcel.readInt(),
        uid = parcel.readString(),
        name = parcel.readString(),
        displayName = parcel.readString(),
        gender = if (parcel.readInt() == 0) null else parcel.readInt(),
        genderLocal = parcel.readString(),
        location = if (parcel.readInt() == 0) null else parcel.readInt(),
        locationLocal = parcel.readString(),
        relationship = if (parcel.readInt() == 0) null else parcel.readInt(),
        groupSize = if (parcel.readInt() == 0) null else parcel.readInt(),
        silent = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        mute = if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )

    /**
     * For example, peer = 5 writes 1 then 5, while peer = null writes only 0. The reader takes a
     * second int only after a nonzero flag, so any mismatch in order shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (peer == null) dest.writeInt(0) else {
          dest.writeInt(1)
          dest.writeInt(peer)
        }
        dest.writeString(uid)
        dest.writeString(name)
        dest.writeString(displayName)
        if (gender == null) dest.writeInt(0) else {
          dest.writeInt(1)
          dest.writeInt(gender)
        }
        dest.writeString(genderLocal)
        if (location == null) dest.writeInt(0) else {
          dest.writeInt(1)
          dest.writeInt(location)
        }
        dest.writeString(locationLocal)
        if (relationship == null) dest.writeInt(0) else {
          dest.writeInt(1)
          dest.writeInt(relationship)
        }
        if (groupSize == null) dest.writeInt(0) else {
          dest.writeInt(1)
          dest.writeInt(groupSize)
        }
        // Booleans are stored as the int 1 or 0 after the flag, so silent = false writes 1 then 0.
        if (silent == null) dest.writeInt(0) else {
          dest.writeInt(1)
          dest.writeInt(if (silent) 1 else 0)
        }
        if (mute == null) dest.writeInt(0) else {
          dest.writeInt(1)
          dest.writeInt(if (mute) 1 else 0)
        }
    }

    /**
     * No file descriptors are written into the parcel, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PeerInfo> = object : Parcelable.Creator<PeerInfo> {
            override fun createFromParcel(parcel: Parcel): PeerInfo {
                return PeerInfo(parcel)
            }

            // Returns an array of the requested size with every slot null, ready for the caller to
            // fill.
            override fun newArray(size: Int): Array<PeerInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
