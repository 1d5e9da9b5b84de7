/*
 * Carries a remote peer's uid, camera state and video size, and can travel both as JSON and
 * through an Android Parcel. Defaults are read each time an instance is built: the uid comes from
 * LoginRepository and the size from the current screen.
 */
package com.jalberio.im.component.voip.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.utils.DimensionUtils
import unnamed.LoginRepository

@JsonClass(generateAdapter = true)
data class RemoteRtcPeerData(
        var uid: String = LoginRepository.uid,
        var cameraOn: Boolean = false,
        var height: Int = DimensionUtils.getScreenHeight() ,
        var width: Int = DimensionUtils.getScreenWidth()
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel exactly, and the Boolean travels as an Int, 1
     * for true and 0 for false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        dest.writeInt(if(cameraOn) 1 else 0)
        dest.writeInt(height)
        dest.writeInt(width)
    }

    companion object CREATOR : Parcelable.Creator<RemoteRtcPeerData> {

        override fun createFromParcel(parcel: Parcel) = RemoteRtcPeerData(
            uid = parcel.readString().orEmpty(),
            cameraOn = parcel.readInt() != 0,
            height = parcel.readInt(),
            width = parcel.readInt(),
        )

        override fun newArray(size: Int): Array<RemoteRtcPeerData?> {
            return Array(size) { null }
        }
    }
}
