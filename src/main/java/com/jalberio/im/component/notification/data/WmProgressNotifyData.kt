/*
 * Holds one progress entry as three nullable ints that default to -1. It is read from JSON through
 * its adapter and written to a Parcel by hand.
 */
package com.jalberio.im.component.notification.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WmProgressNotifyData(
  val chat: Int? = -1,
  val id: Int? = -1,
  val progress: Int? = -1,
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Each field is written as a presence int, 0 for null or 1 for a value, followed by the value
   * only when present. createFromParcel must read the fields in this same order.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    if (chat == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(chat)
    }
    if (id == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(id)
    }
    if (progress == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(progress)
    }
  }

  class WmProgressNotifyDataCreator : Parcelable.Creator<WmProgressNotifyData> {
    /**
     * Each argument reads its flag before its value, and Kotlin evaluates arguments in the order
     * written, so chat, id and progress are read in the order they were written.
     */
    override fun createFromParcel(parcel: Parcel) = WmProgressNotifyData(
      chat = if (parcel.readInt() == 0) null else parcel.readInt(),
      id = if (parcel.readInt() == 0) null else parcel.readInt(),
      progress = if (parcel.readInt() == 0) null else parcel.readInt(),
    )

    override fun newArray(size: Int) = arrayOfNulls<WmProgressNotifyData>(size)
  }

  companion object {
    @JvmField
    val CREATOR = WmProgressNotifyDataCreator()
  }
}
