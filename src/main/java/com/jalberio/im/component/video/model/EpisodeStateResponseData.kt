/*
 * Holds an episode state: a bandwidth string and an optional source. It can be read from JSON and
 * passed through a Parcel by hand-written Parcelable code.
 */
package com.jalberio.im.component.video.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpisodeStateResponseData(

    val bandwidth: String? = null,
    val source: EpisodeStateSourceData? = null

):Parcelable{
    class Creator : Parcelable.Creator<EpisodeStateResponseData> {
        override fun createFromParcel(parcel: Parcel): EpisodeStateResponseData {
            // Reads the fields in the order writeToParcel wrote them: the bandwidth string, then a
            // 0/1 flag, then the source only when the flag is 1.
            return EpisodeStateResponseData(
                parcel.readString(),
                if (parcel.readInt() == 0) null else EpisodeStateSourceData.CREATOR.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<EpisodeStateResponseData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EpisodeStateResponseData> = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bandwidth)
        // The flag lets a null source survive the round trip; without it the reader couldn't tell
        // whether source data follows.
        if (source == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            source.writeToParcel(parcel, flags)
        }
    }
}
