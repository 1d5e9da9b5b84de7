/*
 * Carries a shared location's coordinates, preview and description between Android components as a
 * Parcelable. Every nullable field except description is preceded by an int flag, 0 for null and 1
 * for present. The Parcel constructor must consume flags and values in the same order
 * writeToParcel emits them.
 */
package com.jalberio.im.component.message.data

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentLocationData(
    val latitude: Double? = 0.0,
    val longitude: Double? = 0.0,
    val altitude: Double? = 0.0,
    val preview: ContentDataPreview? = null,
    val description: String? = "",
    var desc: ContentLocationDataDescription? = null
): Parcelable {
    /**
     * Each flag is read before its value, so a 0 moves straight on to the next field; preview is
     * rebuilt with the parcelize creator and desc with its companion CREATOR.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else parcelableCreator<ContentDataPreview>().createFromParcel(parcel) },
        parcel.readString(),
        parcel.readInt().let { if (it != 0) ContentLocationDataDescription.createFromParcel(parcel) else null }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(latitude == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }

        if(longitude == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }

        if(altitude == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeDouble(altitude)
        }

        if(preview == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            // The preview bytes are written inline after the flag, so the ContentDataPreview
            // creator used on read has to consume exactly what this writes.
            preview.writeToParcel(parcel, flags)
        }

        parcel.writeString(description)

        if(desc == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            // desc is a var, so Kotlin cannot smart-cast it after the null check and a safe call
            // is needed.
            desc?.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentLocationData> {
        override fun createFromParcel(parcel: Parcel): ContentLocationData {
            return ContentLocationData(parcel)
        }

        override fun newArray(size: Int): Array<ContentLocationData?> {
            return arrayOfNulls(size)
        }
    }
}
