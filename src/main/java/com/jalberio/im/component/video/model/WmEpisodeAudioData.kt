/*
 * Holds one audio track choice: a private raw string, display text, a player Format, a locale and
 * a selection flag, all mutable except raw. It carries no JSON annotation and is Parcelable, with
 * createFromParcel reading the fields in exactly the order writeToParcel writes them.
 */
package com.jalberio.im.component.video.model

import android.icu.util.ULocale
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.google.android.exoplayer2.Format

@StabilityInferred(parameters = 0)
data class WmEpisodeAudioData(
    private val raw: String? = null,
    var display: String? = null,
    var format: Format? = null,
    var locale: ULocale? = null,
    var isChecked: Boolean = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<WmEpisodeAudioData> {
        override fun createFromParcel(parcel: Parcel): WmEpisodeAudioData {
            // Reads raw, then display, the Format bundle, the locale, and finally the flag as an
            // int; a null bundle yields a null Format.
            return WmEpisodeAudioData(
                parcel.readString(),
                parcel.readString(),
                parcel.readBundle(WmEpisodeAudioData::class.java.classLoader)?.let { Format.CREATOR.fromBundle(it) },
                parcel.readSerializable() as ULocale?,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<WmEpisodeAudioData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(raw)
        dest.writeString(display)
        dest.writeBundle(format?.toBundle())
        dest.writeSerializable(locale)
        // On reading, any nonzero int becomes true.
        dest.writeInt(if (isChecked) 1 else 0)
    }
}
