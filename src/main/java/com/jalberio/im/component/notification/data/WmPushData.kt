/*
 * Carries a push payload's type and message from JSON, plus a decodedData object. Because
 * decodedData is marked @Transient, JSON never fills it, but it does travel through a Parcel.
 */
package com.jalberio.im.component.notification.data

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WmPushData(
  val type: String? = "",
  val message: String? = "",
  @Transient
  val decodedData: WmPushDecodedData? = null
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    dest.writeString(message)
    // decodedData is preceded by a 1 or 0 flag so the creator knows whether to read it. The
    // strings are written first to match the creator's argument order.
    dest.apply {
      decodedData?.let {
        writeInt(1)
        it.writeToParcel(this, flags)
      } ?: writeInt(0)
    }
  }

  class WmPushDataCreator : Parcelable.Creator<WmPushData> {
    override fun createFromParcel(parcel: Parcel) = WmPushData(
      parcel.readString(),
      parcel.readString(),
      if (parcel.readInt() == 0) null else parcelableCreator<WmPushDecodedData>().createFromParcel(
          parcel)
    )

    override fun newArray(size: Int) = arrayOfNulls<WmPushData>(size)
  }

  companion object {
    @JvmField
    val CREATOR = WmPushDataCreator()
  }
}
