/*
 * Holds four optional icon strings for a sticker package: an active one, a default one and dark
 * variants of each. The generated Moshi adapter reads them from JSON, mapping the keys active_dark
 * and default_dark to camel-case properties, and the class can be passed between Android
 * components as a Parcelable.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StickerQueryPkgInfoIcons(var active: String? = null,
                                    val `default`: String? = null,
                                    @Json(name = "active_dark") var activeDark: String? = null,
                                    @Json(name = "default_dark") var defaultDark: String? = null) : Parcelable {
    /**
     * Writes the strings in constructor order, and createFromParcel reads them back by position,
     * so the two lists must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(active)
        parcel.writeString(`default`)
        parcel.writeString(activeDark)
        parcel.writeString(defaultDark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StickerQueryPkgInfoIcons> {
        override fun createFromParcel(parcel: Parcel): StickerQueryPkgInfoIcons {
            return StickerQueryPkgInfoIcons(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<StickerQueryPkgInfoIcons?> {
            return arrayOfNulls(size)
        }
    }

}
