/*
 * Describes one subtitle track of an episode: three values that come from JSON, plus transient
 * fields kept out of JSON (url, a selection flag, locale, display text and a player Format). All
 * eight fields survive parceling, written and read back in the same order.
 */
package com.jalberio.im.component.video.model

import android.icu.util.ULocale
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.google.android.exoplayer2.Format
import com.squareup.moshi.JsonClass
import kotlin.jvm.Transient

@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
data class EpisodeSubtitleData(
    val label: String? = null,
    val endpoint: String? = null,
    val endpoint_srt: String? = null,
    @Transient var url: String? = null,
    @Transient var isChecked: Boolean = false,
    @Transient var locale: ULocale? = null,
    @Transient var display: String? = null,
    @Transient var format: Format? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(endpoint)
        dest.writeString(endpoint_srt)
        dest.writeString(url)
        // The Boolean is stored as the int 1 or 0 and is read back as true for any nonzero value.
        dest.writeInt(if (isChecked) 1 else 0)
        // ULocale is written with Java serialization; a null locale is written and read back as
        // null.
        dest.writeSerializable(locale)
        dest.writeString(display)
        // The Format goes in as a Bundle, or null when absent; createFromParcel calls
        // Format.CREATOR.fromBundle only when a bundle was actually read.
        dest.writeBundle(format?.toBundle())
    }

    companion object CREATOR : Parcelable.Creator<EpisodeSubtitleData> {
        override fun createFromParcel(parcel: Parcel): EpisodeSubtitleData {
            // The argument order must match the write order in writeToParcel exactly, since the
            // Parcel stores values by position only.
            return EpisodeSubtitleData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readSerializable() as ULocale?,
                parcel.readString(),
                parcel.readBundle(EpisodeSubtitleData::class.java.classLoader)?.let { Format.CREATOR.fromBundle(it) }
            )
        }

        override fun newArray(size: Int): Array<EpisodeSubtitleData?> {
            return arrayOfNulls(size)
        }
    }
}
