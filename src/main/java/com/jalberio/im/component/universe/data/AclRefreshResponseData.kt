/*
 * Holds the Moshi-parsed response to an ACL refresh, which also travels between Android components
 * as a Parcelable. The parcel format writes a 0/1 presence flag before each of data and error, so
 * null survives a round trip; writeToParcel and createFromParcel must keep the same field order.
 */
package com.jalberio.im.component.universe.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.sticker.model.CommonDesoErrorInfo
import kotlinx.parcelize.parcelableCreator

@JsonClass(generateAdapter = true)
data class AclRefreshResponseData(
    var data: AclRefreshResponseResult? = null,
    var error: CommonDesoErrorInfo? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AclRefreshResponseData> = object : Parcelable.Creator<AclRefreshResponseData> {
            override fun createFromParcel(parcel: Parcel): AclRefreshResponseData {
                return AclRefreshResponseData(
                    if (parcel.readInt() == 0) null else AclRefreshResponseResult.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcelableCreator<CommonDesoErrorInfo>().createFromParcel(parcel),
                )
            }

            override fun newArray(size: Int): Array<AclRefreshResponseData?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Nested objects are written inline into the same parcel, right after their flag, which is why
     * the creator reads them directly with the nested creators.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val data = this.data
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
        val error = this.error
        if (error == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            error.writeToParcel(dest, flags)
        }
    }
}
