/*
 * Holds an optional size and two optional strings named k and h, parcelable for Android and
 * serialisable to JSON through its generated Moshi adapter.
 */
package com.jalberio.im.component.video.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass

@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
data class EpisodeResourceData(
    val size: Long? = null,
    val k: String? = null,
    val h: String? = null,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EpisodeResourceData> =
            object : Parcelable.Creator<EpisodeResourceData> {
                // The leading int is the presence flag from writeToParcel: 0 means size was null,
                // and any other value means a long follows.
                override fun createFromParcel(parcel: Parcel) =
                    EpisodeResourceData(
                        if (parcel.readInt() == 0) null else parcel.readLong(),
                        parcel.readString(),
                        parcel.readString()
                    )

                override fun newArray(size: Int) = arrayOfNulls<EpisodeResourceData>(size)
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) =
        with(dest) {
            // Parcel has no nullable long, so a 0 or 1 flag precedes the value; the strings need
            // no flag because writeString accepts null.
            if (size == null) dest.writeInt(0) else {
                dest.writeInt(1)
                size?.let { writeLong(it) }
            }
            writeString(k)
            writeString(h)
        }
}
