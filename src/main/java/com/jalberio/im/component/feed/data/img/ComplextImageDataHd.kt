/*
 * Holds an image's optional height and width plus an index, maps them to the JSON keys "h", "w"
 * and "idx", and can be sent through an Android Parcel. writeToParcel and the creator's
 * createFromParcel must write and read the same fields in the same order.
 */
package com.jalberio.im.component.feed.data.img

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class ComplextImageDataHd(
  @Json(name = "h") val height: Int? = null,
  @Json(name = "w") val width: Int? = null,
  @Json(name = "idx") var index: Int = 0,
): Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Each nullable Int is written as a flag (0 or 1), followed by the value only when it is
    // present. For example, height null, width 5 and index 2 write 0, 1, 5, 2.
    dest.writeInt(if (height == null) 0 else 1)
    height?.let { dest.writeInt(it) }

    dest.writeInt(if (width == null) 0 else 1)
    width?.let { dest.writeInt(it) }

    dest.writeInt(index)
  }

  /**
   * Both overrides hand the work to a fresh nested creator on each call.
   */
  companion object CREATOR : Parcelable.Creator<ComplextImageDataHd> {
    class ComplextImageDataHdCreator: Parcelable.Creator<ComplextImageDataHd> {
      override fun createFromParcel(parcel: Parcel): ComplextImageDataHd {
        val height = if (parcel.readInt() == 0) null else parcel.readInt()
        val width = if (parcel.readInt() == 0) null else parcel.readInt()
        val index = parcel.readInt()

        return ComplextImageDataHd(height, width, index)
      }

      override fun newArray(size: Int): Array<ComplextImageDataHd?> {
        return arrayOfNulls(size)
      }
    }

    override fun createFromParcel(parcel: Parcel): ComplextImageDataHd {
     return ComplextImageDataHdCreator().createFromParcel(parcel)
    }

    override fun newArray(size: Int): Array<out ComplextImageDataHd?> {
      return ComplextImageDataHdCreator().newArray(size)
    }
  }
}
