/*
 * Describes one mention in a message as a Parcelable data class holding a uid, start and end
 * offsets, a length and the mention text. writeToParcel and CREATOR must keep the same order (uid,
 * start, end, length, mention), because the fields are written and read by position only.
 */
package com.jalberio.im.component.message.mention

import android.os.Parcel
import android.os.Parcelable

data class MentionMessageBlock(
    var uid: String,
    var start: Int,
    var end: Int,
    var length: Int,
    var mention: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeInt(start)
        parcel.writeInt(end)
        parcel.writeInt(length)
        parcel.writeString(mention)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MentionMessageBlock> =
            object : Parcelable.Creator<MentionMessageBlock> {
                override fun createFromParcel(parcel: Parcel): MentionMessageBlock {
                    // The !! throws on a null string, which cannot happen here, since
                    // writeToParcel wrote two non-null properties.
                    return MentionMessageBlock(
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<MentionMessageBlock?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
