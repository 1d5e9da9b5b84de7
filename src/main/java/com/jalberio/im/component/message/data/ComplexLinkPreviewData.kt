/*
 * Holds a link preview's title, loaded from JSON through a generated Moshi adapter and passed
 * between Android components as a Parcelable whose parcel holds just that one string.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class ComplexLinkPreviewData(
  var title: String? = "",
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(title)
  }

  override fun describeContents(): Int {
    return 0
  }

  class Creator : Parcelable.Creator<ComplexLinkPreviewData> {
    override fun createFromParcel(parcel: Parcel): ComplexLinkPreviewData {
      // A null title written by writeToParcel reads back as null, not as the "" default.
      return ComplexLinkPreviewData(parcel.readString())
    }

    override fun newArray(size: Int): Array<ComplexLinkPreviewData?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ComplexLinkPreviewData> = Creator()
  }
}
