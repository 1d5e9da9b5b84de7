/*
 * Carries one episode's playback choices and progress, keyed by a show id, between Android
 * components through Parcelable and to JSON through the generated Moshi adapter. Every property
 * except showId has a default, so callers and the JSON reader may omit any of the others.
 */
package com.jalberio.im.component.video.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass

@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
data class EpisodePostValueData(
    val showId: String,
    val audioFormatId: String = "",
    val audioFormatLanguage: String = "",
    val subtitle: String = "",
    val subtitleFormatLabel: String = "",
    var quality: String = "",
    val number: Int = 1,
    val position: Long = 0L,
    val duration: Long = 0L,
    val count: Int = 1,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EpisodePostValueData> = object : Parcelable.Creator<EpisodePostValueData> {
            // Reads fields in exactly the order writeToParcel writes them; the !! on each string
            // would fail on a null string, which writeToParcel never writes because every string
            // property is non-null.
            override fun createFromParcel(parcel: Parcel) =
                EpisodePostValueData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt()
                )

            override fun newArray(size: Int) = arrayOfNulls<EpisodePostValueData>(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Parcel data carries no names, so any change in field order or type here must be mirrored in
     * createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(showId)
        dest.writeString(audioFormatId)
        dest.writeString(audioFormatLanguage)
        dest.writeString(subtitle)
        dest.writeString(subtitleFormatLabel)
        dest.writeString(quality)
        dest.writeInt(number)
        dest.writeLong(position)
        dest.writeLong(duration)
        dest.writeInt(count)
    }
}
