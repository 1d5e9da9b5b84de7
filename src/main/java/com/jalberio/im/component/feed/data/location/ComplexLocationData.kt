/*
 * Holds a place's city, coordinate system, latitude, longitude and name as strings, each with a
 * default. The coordinates use the JSON keys "lat" and "lon", and the class can be sent through an
 * Android Parcel. The five strings are written and read in the same fixed order.
 */
package com.jalberio.im.component.feed.data.location

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class ComplexLocationData(
  val city: String = "",
  val geo: String = "GCJ",
  @Json(name = "lat") val latitude: String = "",
  @Json(name = "lon") val longitude: String = "",
  val name: String = ""
): Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  /**
   * This order must match the constructor arguments in createFromParcel, which reads the strings
   * back by position.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(city)
    parcel.writeString(geo)
    parcel.writeString(latitude)
    parcel.writeString(longitude)
    parcel.writeString(name)
  }
  companion object CREATOR : Parcelable.Creator<ComplexLocationData> {
    class ComplexLocationDataCreator: Parcelable.Creator<ComplexLocationData> {
      override fun createFromParcel(parcel: Parcel): ComplexLocationData {
        // Each !! expects a string that writeToParcel wrote, and all five properties are non-null
        // there.
        return ComplexLocationData(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
      }

      override fun newArray(size: Int): Array<ComplexLocationData?> {
        return arrayOfNulls(size)
      }
    }
    override fun createFromParcel(parcel: Parcel): ComplexLocationData {
     return ComplexLocationDataCreator().createFromParcel(parcel)
    }

    override fun newArray(size: Int): Array<out ComplexLocationData?> {
      return ComplexLocationDataCreator().newArray(size)
    }
  }
}
