/*
 * Holds one matched stretch of text: its start and end offsets, the matched string, its link mode
 * and an optional peer id and name. It is Parcelable, and writeToParcel and createFromParcel must
 * keep the same field order: int, int, string, mode name, int, string.
 */
package com.jalberio.im.component.commonui.textview.link

import android.os.Parcel
import android.os.Parcelable

class LinkItem(
    /**
     * an entry point of the matched text
     */
    var startPoint: Int,
    /**
     * an end point of the matched text
     */
    var endPoint: Int,
    /**
     * the matched text
     */
    var matchedText: String,
    val autoLinkMode: AutoLinkMode,
    var peerId: Int = -1,
    var peerName: String = "",
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(startPoint)
        dest.writeInt(endPoint)
        dest.writeString(matchedText)
        dest.writeString(autoLinkMode.name)
        dest.writeInt(peerId)
        dest.writeString(peerName)
    }

    companion object CREATOR : Parcelable.Creator<LinkItem> {
        /**
         * Reads the fields back in write order. The mode is restored by enum name, so renaming an
         * AutoLinkMode constant breaks parcels written before the rename. Each readString is
         * forced non-null.
         */
        override fun createFromParcel(parcel: Parcel): LinkItem {
            return LinkItem(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                AutoLinkMode.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<LinkItem?> {
            return arrayOfNulls(size)
        }
    }
}
