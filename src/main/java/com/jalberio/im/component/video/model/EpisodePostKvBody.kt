/*
 * Holds an optional key and an optional EpisodePostValueData value, both null by default, that
 * Moshi can serialize and Android can pass through a Parcel. writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order.
 */
package com.jalberio.im.component.video.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpisodePostKvBody(
    val key: String? = null,
    val value: EpisodePostValueData? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        // An int flag of 0 or 1 comes before the value so the reader knows whether value data
        // follows.
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<EpisodePostKvBody> {
        override fun createFromParcel(parcel: Parcel): EpisodePostKvBody {
            return EpisodePostKvBody(
                parcel.readString(),
                if (parcel.readInt()==0) null else EpisodePostValueData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<EpisodePostKvBody?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EpisodePostKvBody> = Creator()
    }
}
