/*
 * Wraps one optional BlockUserResponseData and one optional CommonDesoErrorInfo as mutable
 * @JvmField properties set from the constructor. Moshi fills it from JSON, and Android can send it
 * as a Parcelable. In the parcel, each field is an int flag, 0 for null or 1 for present, followed
 * by that object's own parcel data when present. The creator reads the flags and objects in the
 * same order, data then error.
 */
package com.jalberio.im.component.universe.data

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonClass
import com.jalberio.im.component.sticker.model.CommonDesoErrorInfo
import kotlinx.parcelize.parcelableCreator

@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
class BlockUserResponse(
    data: BlockUserResponseData? = null,
    error: CommonDesoErrorInfo? = null
) : Parcelable {

    @JvmField
    var data: BlockUserResponseData? = data

    @JvmField
    var error: CommonDesoErrorInfo? = error

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlockUserResponse) return false

        if (data != other.data) return false

        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null reference returns 0, so with both fields null the result is
        // 31*0+0 = 0.
        var result = data.hashCode()

        result = 31 * result + error.hashCode()

        return result
    }

    override fun toString(): String {
        return "BlockUserResponse(data=$data, error=$error)"
    }

    /**
     * The order must stay data then error to match createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // data is a var, so the compiler cannot smart-cast it after the null check; !! asserts
            // it is still non-null.
            data!!.writeToParcel(dest, flags)
        }
        if (error == null) {
            dest.writeInt(0)
        }  else {
            dest.writeInt(1)
            error!!.writeToParcel(dest, flags)
        }
    }

    class BlockUserResponseCreator : Parcelable.Creator<BlockUserResponse> {
        override fun createFromParcel(parcel: Parcel): BlockUserResponse {
            // A flag of 0 means null; any other value means a BlockUserResponseData follows and is
            // read with its CREATOR.
            val exampleResponseData = if (parcel.readInt() == 0) {
                null
            } else {
                BlockUserResponseData.CREATOR.createFromParcel(parcel)
            }
            val errorInfo = if (parcel.readInt() == 0) {
                null
            } else {
                // parcelableCreator gets the Parcelable.Creator of CommonDesoErrorInfo from the
                // parcelize runtime.
                parcelableCreator<CommonDesoErrorInfo>().createFromParcel(parcel)
            }
            return BlockUserResponse(
                exampleResponseData,
                errorInfo
            )
        }

        override fun newArray(size: Int): Array<BlockUserResponse?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * This is the static CREATOR field Android uses to rebuild BlockUserResponse from a
         * Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BlockUserResponse> = BlockUserResponseCreator()
    }

}
