/*
 * Holds a progress value, a size and a state, with defaults -2, -1 and 0, and copies them into and
 * out of a Parcel. Each nullable field is written as a presence flag followed by its value, and
 * the creator reads them back in the same order. OffloadedStatusDataJsonAdapter maps only progress
 * and size to JSON.
 */
package com.jalberio.im.component.download.data

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass

@Suppress("unused")
@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class OffloadedStatusData (
    var progress: Int? = -2,
    val size: Long? = -1L,
    @Transient var state: Int? = 0,
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The field order progress, size, state must match createFromParcel, for example progress 5
     * writes 1 then 5, while a null progress writes a single 0 and no value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            progress.let {
                if (it == null) writeInt(0)
                else {
                    writeInt(1)
                    writeInt(it)
                }
            }
            size.let {
                if (it == null) writeInt(0)
                else {
                    writeInt(1)
                    writeLong(it)
                }
            }
            state.let {
                if (it == null) writeInt(0)
                else {
                    writeInt(1)
                    writeInt(it)
                }
            }
        }
    }

    class OffloadedStatusCreator : Parcelable.Creator<OffloadedStatusData> {
        /**
         * Each argument reads the flag first and reads the value only when the flag is nonzero, so
         * a null field comes back as null rather than as its default.
         */
        override fun createFromParcel(parcel: Parcel) : OffloadedStatusData = with(parcel) {
            return OffloadedStatusData(
                (if (readInt() == 0) null else readInt()),
                (if (readInt() == 0) null else readLong()),
                (if (readInt() == 0) null else readInt())
            )
        }

        override fun newArray(size: Int): Array<OffloadedStatusData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OffloadedStatusData> = OffloadedStatusCreator()
    }
}
