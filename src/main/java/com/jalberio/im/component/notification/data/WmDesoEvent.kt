/*
 * Carries one notification event (an id read from the JSON key "evt", an event name and an
 * optional parameter block) and passes it between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, and the nested params
 * are handed to WmDesoEventParams on both sides, so any field change has to be made in both
 * places.
 */
package com.jalberio.im.component.notification.data

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WmDesoEvent(
    @Json(name = "evt")
    val eventId: Int? = -1,
    val event: String? = "",
    val params: WmDesoEventParams? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
        if (eventId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(eventId)
        }
        dest.writeString(event)
        if (params == null) {
            dest.writeInt(0)
            return
        }
        dest.writeInt(1)
        params.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WmDesoEvent> = object : Parcelable.Creator<WmDesoEvent> {
            // The first readInt is the presence flag, so a 0 gives null without reading a value,
            // which mirrors the write order above.
            override fun createFromParcel(parcel: Parcel) = WmDesoEvent(
                eventId = if (parcel.readInt() == 0) null else parcel.readInt(),
                event = parcel.readString(),
                params = if (parcel.readInt() != 0) WmDesoEventParams.CREATOR.createFromParcel(parcel) else null,
            )

            override fun newArray(size: Int): Array<WmDesoEvent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
