/*
 * Parcelable record of a file's download state, progress, pending count, exported flag and size,
 * all of them nullable. writeToParcel and Creator.createFromParcel must handle the properties in
 * the same order, since the parcel holds only values, not names.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable

data class ContentFileDownloadStateData(
  var state: Int? = 0,
  var progress: Int? = 0,
  var pendingCount: Int? = 2,
  var exported: Boolean? = false,
  @Transient
  var size: Long? = 0
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Each property goes out as an int flag, 0 for null and 1 for present, followed by the value
    // only when it is present.
    if (state == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(state!!)
    }
    if (progress == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(progress!!)
    }
    if (pendingCount == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(pendingCount!!)
    }
    if (exported == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      // The Boolean is stored as int 1 or 0, and reading turns any nonzero int back into true.
      dest.writeInt(if (exported!!) 1 else 0)
    }
    // The @Transient marking does not keep size out of the parcel.
    if (size == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeLong(size!!)
    }
  }

  class Creator : Parcelable.Creator<ContentFileDownloadStateData> {

    override fun newArray(size: Int): Array<out ContentFileDownloadStateData?> = arrayOfNulls(size)

    override fun createFromParcel(parcel: Parcel): ContentFileDownloadStateData {
      return ContentFileDownloadStateData(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readLong(),
      )
    }
  }

  companion object {
    @JvmField
    val CREATOR : Parcelable.Creator<ContentFileDownloadStateData> = Creator()
  }
}
