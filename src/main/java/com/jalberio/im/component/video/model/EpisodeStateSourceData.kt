/*
 * Holds three optional source strings for an episode and moves them across Android process
 * boundaries by writing them to a Parcel and reading them back in the same order; JSON conversion
 * is done by a separate adapter.
 */
package com.jalberio.im.component.video.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass

@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
data class EpisodeStateSourceData(
    val cdn: String? = null,
    val gdp: String? = null,
    val external: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cdn)
        dest.writeString(gdp)
        dest.writeString(external)
    }

    companion object CREATOR : Parcelable.Creator<EpisodeStateSourceData> {
        override fun createFromParcel(parcel: Parcel): EpisodeStateSourceData {
            // Reads must follow the write order in writeToParcel (cdn, gdp, external), because
            // Parcel values carry no names; swapping either side puts values in the wrong fields.
            return EpisodeStateSourceData(parcel.readString(), parcel.readString(), parcel.readString())
        }
        override fun newArray(size: Int): Array<EpisodeStateSourceData?> {
            return arrayOfNulls(size)
        }
    }
}
