/*
 * Response holding a list of BlockUserListResponseData entries plus an optional error, parsed by
 * Moshi and passed between Android components as a Parcelable. The list is parceled as a presence
 * flag, then an element count, then each entry written inline. createFromParcel reads the same
 * sequence back, followed by the error's flag and body.
 */
package com.jalberio.im.component.universe.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.sticker.model.CommonDesoErrorInfo
import kotlinx.parcelize.parcelableCreator

@JsonClass(generateAdapter = true)
data class BlockUserListResponse(
    var data: List<BlockUserListResponseData>? = null,
    var error: CommonDesoErrorInfo? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlockUserListResponse> = object : Parcelable.Creator<BlockUserListResponse> {
            override fun createFromParcel(parcel: Parcel): BlockUserListResponse {
                return BlockUserListResponse(
                    if (parcel.readInt() == 0) null else ArrayList<BlockUserListResponseData>().apply {
                        repeat(parcel.readInt()) {
                            add(BlockUserListResponseData.CREATOR.createFromParcel(parcel))
                        }
                    },
                    if (parcel.readInt() == 0) null else parcelableCreator<CommonDesoErrorInfo>().createFromParcel(parcel),
                )
            }

            override fun newArray(size: Int): Array<BlockUserListResponse?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val data = this.data
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The count comes before the elements because the reader needs it to know how many
            // entries to decode.
            dest.writeInt(data.size)
            data.forEach { it.writeToParcel(dest, flags) }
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
