/*
 * Holds one entry of the downloads list, which is parsed from JSON by Moshi, passed between
 * Android components as a Parcelable and shown as a viewer MediaItem. Only the first seven
 * properties map to JSON keys, and the generated adapter reads only those. The properties from
 * info onward are local state, filled in after parsing. writeToParcel and createFromParcel must
 * handle the fields in the same order, with an int flag (0 for null, 1 for present) before each
 * nullable value. id is derived from hashCode, so it changes whenever any constructor property
 * changes.
 */
package com.jalberio.im.component.download.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.message.data.download.DownloadMltInfo
import viewer.MediaItem

@JsonClass(generateAdapter = true)
data class DownloadsListItemData(
        val hash: String? = "",
        val size: Long? = 0,
        @Json(name = "timestamp") val timeStamp: Long? = 0,
        val name: String? = "",
        @Json(name = "download_state") var state: Int? = -1,
        @Json(name = "content_hint") val hint: DownloadsListItemHint? = null,
        @Json(name = "serving_peer_count") val peerCount: Int? = -1,
        var info: DownloadMltInfo? = null,
        var type: Int = -1,
        var filePath: String = "",
        var from: Int = 0,
        val refreshDoneDetail: Boolean = false,
        val refreshDoneViewer: Boolean = false,
        val refreshDonePdfText: Boolean = false,
        var refreshDoneListItem: Boolean = false
) : Parcelable, MediaItem {
    companion object CREATOR : Parcelable.Creator<DownloadsListItemData> {

        override fun createFromParcel(parcel: Parcel): DownloadsListItemData {
            // The arguments are read in the exact order writeToParcel writes them. filePath is
            // non-null when written, so the !! holds for parcels that writeToParcel produced.
            return DownloadsListItemData(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else DownloadsListItemHint.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else DownloadMltInfo.CREATOR.createFromParcel(parcel),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DownloadsListItemData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hash)
        // For example, size = null writes only 0, while size = 5 writes 1 followed by 5L.
        if (size == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(size)
        }
        if (timeStamp == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(timeStamp)
        }
        parcel.writeString(name)
        if (state == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // state is a var, so Kotlin does not smart-cast it after the null check, which is why
            // !! is needed.
            parcel.writeInt(state!!)
        }
        if (hint == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The hint writes its fields into the same parcel, and DownloadsListItemHint.CREATOR
            // reads them back.
            hint.writeToParcel(parcel, flags)
        }
        if (peerCount == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(peerCount)
        }
        if (info == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // info is a var, so !! is needed here for the same reason as state.
            info!!.writeToParcel(parcel, flags)
        }
        parcel.writeInt(type)
        parcel.writeString(filePath)
        parcel.writeInt(from)
        // Booleans are written as 1 or 0 ints, and createFromParcel reads them back with != 0.
        parcel.writeInt(if (refreshDoneDetail) 1 else 0)
        parcel.writeInt(if (refreshDoneViewer) 1 else 0)
        parcel.writeInt(if (refreshDonePdfText) 1 else 0)
        parcel.writeInt(if (refreshDoneListItem) 1 else 0)
    }

    /**
     * The data-class hashCode covers every constructor property, including the mutable ones.
     * Changing state, info or refreshDoneListItem therefore changes the id, and two items with
     * equal fields share one id.
     */
    override fun id(): Long {
        return hashCode().toLong()
    }

    /**
     * Returns -1 until type is assigned after parsing.
     */
    override fun itemType(): Int {
        return type
    }
}
