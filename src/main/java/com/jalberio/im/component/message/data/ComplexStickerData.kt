/*
 * Describes a sticker by id, package id and optional metadata, mapped to the JSON keys "filename",
 * "pkgname" and "filemeta", and sent across Android components as a Parcelable.
 */
package com.jalberio.im.component.message.data

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class ComplexStickerData(
  @Json(name="filename")
  var stickerId: String? = "",
  @Json(name="pkgname")
  var pkgId: String? = null,
  @Json(name="filemeta")
  var meta: ComplexStickerMeta? = null
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(stickerId)
    parcel.writeString(pkgId)
    // A 1 or 0 flag precedes the metadata so the reader knows whether ComplexStickerMeta's data
    // follows; Creator must read the two strings and this flag in the same order.
    meta?.let {
      parcel.writeInt(1)
      it.writeToParcel(parcel, flags)
    } ?: parcel.writeInt(0)
  }

  override fun describeContents(): Int {
    return 0
  }

  class Creator : Parcelable.Creator<ComplexStickerData> {
    override fun createFromParcel(parcel: Parcel): ComplexStickerData {
      return ComplexStickerData(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcelableCreator<ComplexStickerMeta>().createFromParcel(parcel) }
      )
    }

    override fun newArray(size: Int): Array<ComplexStickerData?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    /**
     * JvmField exposes CREATOR as the static field that Android's Parcelable lookup expects.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<ComplexStickerData> = Creator()
  }
}
