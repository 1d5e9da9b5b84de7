/*
 * Holds optional metadata, raw, hd and preview objects plus a thumbnail string; it is decoded from
 * JSON through a generated adapter and passed between Android components as a Parcelable.
 * writeToParcel and Creator.createFromParcel must keep the same field order. Each nullable object
 * is written as a 0/1 int flag followed by its own data, and the thumbnail string comes last.
 */
package com.jalberio.im.component.message.data

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentPhotoData(
        val metadata: ContentDataMeta? = null,
        val raw: ContentDataRaw? = null,
        val hd: ContentDataHd? = null,
        val preview: ContentDataPreview? = null,
        val thumbnail: String? = ""
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentPhotoData> = ContentPhotoData.Creator()
    }

    class Creator : Parcelable.Creator<ContentPhotoData> {
        override fun newArray(size: Int): Array<ContentPhotoData?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): ContentPhotoData {
            // Each nullable parcelable is preceded by a 0/1 presence flag.
            return ContentPhotoData(
                    if (parcel.readInt() == 0) null else ContentDataMeta.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else ContentDataRaw.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else ContentDataHd.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcelableCreator<ContentDataPreview>().createFromParcel(parcel),
                    parcel.readString())
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (metadata == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            metadata.writeToParcel(parcel, flags)
        }
        if (raw == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            raw.writeToParcel(parcel, flags)
        }
        if (hd == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            hd.writeToParcel(parcel, flags)
        }
        if (preview == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            preview.writeToParcel(parcel, flags)
        }
        parcel.writeString(thumbnail)
    }

    /**
     * The first non-null object in the order raw, hd, preview decides the result even if its own
     * width is null. For example, a raw with no width plus an hd 800 wide gives 0, not 800.
     */
    val width: Int
        get() {
            raw?.let { raw ->
                return raw.width ?: 0
            }

            hd?.let { hd ->
                return hd.width ?: 0
            }

            preview?.let { preview ->
                return preview.width ?: 0
            }

            return 0
        }

    /**
     * Follows the same raw, hd, preview precedence as width, and gives 0 when no object or no
     * height is present.
     */
    val height: Int
        get() {
            raw?.let { raw ->
                return raw.height ?: 0
            }

            hd?.let { hd ->
                return hd.height ?: 0
            }

            preview?.let { preview ->
                preview.height?.let {
                    return it
                }
            }

            return 0
        }
}
