/*
 * Holds two optional flags, each defaulting to false, and lets them travel in an Android Parcel.
 * writeToParcel writes a presence int and then a value int per flag, and Creator reads them back
 * in the same order.
 */
package com.jalberio.im.component.video.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass

@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
data class EpisodeListStyle(
    val preview: Boolean? = false,
    val title: Boolean? = false
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EpisodeListStyle> = Creator()
    }

    class Creator : Parcelable.Creator<EpisodeListStyle> {
        override fun createFromParcel(parcel: Parcel): EpisodeListStyle {
            // Each flag reads a presence int first and reads the value int only when that is
            // non-zero, so a null flag takes one int; e.g. preview null and title true is 0, 1, 1.
            return EpisodeListStyle(
                preview = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                title = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<EpisodeListStyle?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (preview == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (preview) 1 else 0)
        }
        if (title == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (title) 1 else 0)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EpisodeListStyle) return false

        if (preview != other.preview) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same 31-multiplier scheme as a data class; with Boolean hashes 1231 and 1237,
        // preview true and title false give 31 × 1231 + 1237 = 39398.
        var result = preview?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }
}
