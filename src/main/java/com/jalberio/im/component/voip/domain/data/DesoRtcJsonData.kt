/*
 * Holds one call-signaling message. Moshi reads and writes it as JSON, with ext_info nesting a
 * DesoRtcJsonDataExt, and Android moves it between components as a Parcelable. writeToParcel and
 * createFromParcel must agree field by field. The layout is three strings, then, for each nullable
 * non-string field, an int presence flag followed by the value only when the flag is 1.
 */
package com.jalberio.im.component.voip.domain.data

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DesoRtcJsonData(
    var action: String? = "",
    var sid: String? = "",
    var result: String? = "",
    val time: Long? = 0L,
    val video: Boolean? = false,
    @Json(name = "ext_info") var ext: DesoRtcJsonDataExt? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        parcel.writeString(sid)
        parcel.writeString(result)
        // A null time is written as a lone 0; otherwise 1 then the long, so 42 becomes 1, 42.
        if (time == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(time)
        }
        if (video == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (video) 1 else 0)
        }
        if (ext == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // ext is written inline rather than as a nested Parcelable, so the reader must call
            // DesoRtcJsonDataExt.createFromParcel at this same position.
            ext!!.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<DesoRtcJsonData> {
        override fun createFromParcel(parcel: Parcel): DesoRtcJsonData {
            // Arguments are evaluated left to right, so the reads follow the write order exactly;
            // moving one read shifts every later field.
            return DesoRtcJsonData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else DesoRtcJsonDataExt.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DesoRtcJsonData?> {
            return arrayOfNulls(size)
        }
    }
}
