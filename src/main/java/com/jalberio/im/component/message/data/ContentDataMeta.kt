/*
 * Carries three nullable fields, animated, duration and type, that Moshi maps through
 * ContentDataMetaJsonAdapter and Android parcels by hand. writeToParcel and
 * Creator.createFromParcel must agree on the order animated, duration, type.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
class ContentDataMeta(
    val animated: Boolean? = false,
    val duration: Long? = 0,
    val type: String? = "",
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A Boolean is written as a presence flag followed by 1 or 0. True writes 1 and then 1;
        // null writes a single 0.
        if (animated == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (animated) 1 else 0)
        }
        // Duration uses the same presence flag but follows it with a long, so the reader must call
        // readLong after a nonzero flag.
        if (duration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(duration)
        }
        parcel.writeString(type)
    }

    class Creator : Parcelable.Creator<ContentDataMeta> {
        override fun createFromParcel(parcel: Parcel): ContentDataMeta {
            return ContentDataMeta(
                animated = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                duration = if (parcel.readInt() == 0) null else parcel.readLong(),
                type = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<ContentDataMeta?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentDataMeta> = Creator()
    }
}
