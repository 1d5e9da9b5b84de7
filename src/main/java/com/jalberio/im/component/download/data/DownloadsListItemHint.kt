/*
 * Content hint for a download entry, made of an optional duration and an optional preview. Its
 * JSON adapter parses it, and it travels inside the parcel of DownloadsListItemData. The parcel
 * format puts an int presence flag before each field. equals and hashCode compare values, so the
 * equality of the enclosing data class, and therefore its id, depend on these two fields.
 */
package com.jalberio.im.component.download.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.message.data.ContentDataPreview
import kotlinx.parcelize.parcelableCreator

@JsonClass(generateAdapter = true)
class DownloadsListItemHint (
        var duration: Long? = 0,
        var preview: ContentDataPreview? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<DownloadsListItemHint> {
        override fun createFromParcel(parcel: Parcel): DownloadsListItemHint {
            return DownloadsListItemHint(
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcelableCreator<ContentDataPreview>().createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DownloadsListItemHint?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (duration == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // duration is a var, so it needs !! even after the null check.
            parcel.writeLong(duration!!)
        }
        if (preview == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            preview!!.writeToParcel(parcel, flags)
        }
    }

    /**
     * The enclosing data class compares hints with this method, so two hints with equal fields
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadsListItemHint) return false

        if (duration != other.duration) return false
        if (preview != other.preview) return false

        return true
    }

    override fun hashCode(): Int {
        // For example, duration 5 with no preview gives 31 * 5 + 0 = 155, and both fields null
        // give 0.
        var result = duration?.hashCode() ?: 0
        result = 31 * result + (preview?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DownloadsListItemHint(duration=$duration, preview=$preview)"
    }
}
