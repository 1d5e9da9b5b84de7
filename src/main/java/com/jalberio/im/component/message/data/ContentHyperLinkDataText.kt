/*
 * Holds a message's hyperlink payload and passes it between Android components as a Parcelable.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 * nameOwner travels through the Parcel, but the Transient mark keeps it out of JSON.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentHyperLinkDataText(
    var linkable: Boolean? = false,
    var desc: String? = "",
    var name: String? = "",
    var type: String? = "",
    var amount: String? = "",
    var img: String? = "",
    @Transient
    var nameOwner: String? = ""
): Parcelable {
    /**
     * Reads a presence flag first: 0 restores a null linkable, and any other value is followed by
     * an int in which nonzero means true, mirroring writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            when(it){
                0 -> null
                else -> parcel.readInt() != 0
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null linkable writes only the 0 flag, so no boolean int follows it and the reader must
        // not consume one.
        if(linkable != null) {
            parcel.writeInt(1)
            parcel.writeInt(if(this.linkable == true) 1 else 0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(desc)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(amount)
        parcel.writeString(img)
        parcel.writeString(nameOwner)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentHyperLinkDataText> {
        override fun createFromParcel(parcel: Parcel): ContentHyperLinkDataText {
            return ContentHyperLinkDataText(parcel)
        }

        override fun newArray(size: Int): Array<ContentHyperLinkDataText?> {
            return arrayOfNulls(size)
        }
    }
}
