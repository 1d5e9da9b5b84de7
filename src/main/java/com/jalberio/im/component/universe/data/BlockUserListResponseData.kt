/*
 * Holds one entry of a block-user list response as five nullable strings that Moshi fills from
 * JSON and that Android can pass between components as a Parcelable. Three properties are read
 * from JSON keys with other names. writeToParcel writes the five strings in a fixed order, and the
 * nested creator reads them back in that same order, so both must change together. Equality,
 * hashing and text form each cover all five fields.
 */
package com.jalberio.im.component.universe.data

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
data class BlockUserListResponseData(
    val address: String? = null,
    @Json(name = "address_base16") val address16: String? = null,
    @Json(name = "address_base32") val uid: String? = null,
    val entry: String? = null,
    @Json(name = "open_address") val openAddress: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the read order in createFromParcel, or values land in the wrong
     * properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        dest.writeString(address16)
        dest.writeString(uid)
        dest.writeString(entry)
        dest.writeString(openAddress)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlockUserListResponseData> = BlockUserListResponseDataCreator()

    }

    class BlockUserListResponseDataCreator: Parcelable.Creator<BlockUserListResponseData> {
        override fun createFromParcel(parcel: Parcel): BlockUserListResponseData {
            return BlockUserListResponseData(
                address = parcel.readString(),
                address16 = parcel.readString(),
                uid = parcel.readString(),
                entry = parcel.readString(),
                openAddress = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BlockUserListResponseData?> {
            return arrayOfNulls(size)
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlockUserListResponseData) return false

        if (address != other.address) return false
        if (address16 != other.address16) return false
        if (uid != other.uid) return false
        if (entry != other.entry) return false
        return openAddress == other.openAddress
    }

    /**
     * A null field adds 0, so an instance with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = address?.hashCode() ?: 0
        result = 31 * result + (address16?.hashCode() ?: 0)
        result = 31 * result + (uid?.hashCode() ?: 0)
        result = 31 * result + (entry?.hashCode() ?: 0)
        result = 31 * result + (openAddress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BlockUserListResponseData(address=$address, address16=$address16, uid=$uid, entry=$entry, openAddress=$openAddress)"
    }

}
