/*
 * Carries the progress and network figures of one file download, read from JSON through a
 * Moshi-generated adapter and handed between Android components as a Parcelable. The six fields
 * are written and read by position, so writeToParcel and createFromParcel must keep the same
 * order.
 */
package com.jalberio.im.component.message.data.download

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadMltInfo(
    @Json(name = "avail_size")
    var availSize: Long = 0,
    @Json(name = "total_size")
    var totalSize: Long = 1,
    @Json(name = "bandwidth")
    val bandWidth: Long = 0,
    val latency: Int = 0,
    @Json(name = "packet_lost_rate")
    val packetLostRate: Int = 0,
    // 下载状态, 默认为0
    var state: Int = 0
): Parcelable {
    /**
     * Field order here must match the constructor argument order used by createFromParcel, or
     * values land in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(availSize)
        dest.writeLong(totalSize)
        dest.writeLong(bandWidth)
        dest.writeInt(latency)
        dest.writeInt(packetLostRate)
        dest.writeInt(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<DownloadMltInfo> {
        /**
         * Reads three longs then three ints, positionally, into availSize, totalSize, bandWidth,
         * latency, packetLostRate and state.
         */
        override fun createFromParcel(parcel: Parcel): DownloadMltInfo {
            return DownloadMltInfo(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DownloadMltInfo?> {
            return arrayOfNulls(size)
        }
    }
}
