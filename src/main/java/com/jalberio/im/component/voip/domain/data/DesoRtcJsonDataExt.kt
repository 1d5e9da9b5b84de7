/*
 * Holds the ext_info part of a call message, read by Moshi and parceled inline by DesoRtcJsonData.
 * Its Parcel layout is a presence flag and 0/1 for answerByOtherDevice, then reject.
 */
package com.jalberio.im.component.voip.domain.data

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DesoRtcJsonDataExt(
    @Json(name = "answer_by_another") var answerByOtherDevice: Boolean? = false,
    var reject: String? = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The inner writeInt runs while the outer argument is evaluated, so the flag lands first.
        // compareTo(false) gives 1 for true and 0 for false, so true writes 1, 1, false writes 1,
        // 0 and null writes a lone 0.
        parcel.writeInt(
            if (answerByOtherDevice == null) 0 else {
                parcel.writeInt(1)
                answerByOtherDevice!!.compareTo(false)
            }
        )
        parcel.writeString(reject)
    }

    companion object CREATOR : Parcelable.Creator<DesoRtcJsonDataExt> {
        override fun createFromParcel(parcel: Parcel): DesoRtcJsonDataExt {
            return DesoRtcJsonDataExt(
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DesoRtcJsonDataExt?> {
            return arrayOfNulls(size)
        }
    }
}
