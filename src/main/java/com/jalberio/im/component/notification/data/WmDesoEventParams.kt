/*
 * Holds the parameter block of a notification event, made up of nullable numbers, strings, a
 * boolean and an optional list of WmProgressNotifyData, and moves it through a Parcel. Moshi maps
 * the snake_case JSON keys given in the annotations, and some fields are var, so holders can
 * change them after creation. writeToParcel and CREATOR.createFromParcel form one fixed wire
 * layout, and nested list elements use WmProgressNotifyData's own parcel form. Any field added,
 * removed or reordered must change both methods identically.
 */
package com.jalberio.im.component.notification.data

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WmDesoEventParams(
    var handle: Long? = 0L,
    var chat: Int? = -1,
    val cookie: Long? = -1L,
    var progress: Int? = -1,
    @Json(name = "pending_items")
    var pendingItems: Int? = 0,
    val operation: Int? = -1,
    var memo: String? = "",
    val app: Int? = -1,
    val peer: Int? = -1,
    var status: Int? = -1,
    var hibernatable: Boolean? = false,
    @Json(name = "lastest_version")
    val lastestVersion: String? = "",
    @Json(name = "release_info")
    val releaseInfo: String? = "",
    val list: List<WmProgressNotifyData>? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
        val handle = this.handle
        if (handle == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(handle)
        }
        val chat = this.chat
        if (chat == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(chat)
        }
        if (cookie == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(cookie)
        }
        val progress = this.progress
        if (progress == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(progress)
        }
        val pendingItems = this.pendingItems
        if (pendingItems == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(pendingItems)
        }
        if (operation == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(operation)
        }
        // Strings get no separate flag because Parcel.writeString encodes null itself and
        // readString returns it.
        dest.writeString(memo)
        if (app == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(app)
        }
        if (peer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(peer)
        }
        val status = this.status
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(status)
        }
        val hibernatable = this.hibernatable
        if (hibernatable == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // A boolean is sent as an int, 1 for true and 0 for false; the reader treats any
            // nonzero value as true.
            dest.writeInt(if (hibernatable) 1 else 0)
        }
        dest.writeString(lastestVersion)
        dest.writeString(releaseInfo)

        // The list is written as a presence flag, then an element count, then each element. The
        // early return after the 0 flag ends the output, so the list has to stay the last field
        // written.
        if (list == null) {
            dest.writeInt(0)
            return
        }
        dest.writeInt(1)
        dest.writeInt(list.size)
        for (data in list) {
            data.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WmDesoEventParams> =
            object : Parcelable.Creator<WmDesoEventParams> {
                // Every read must follow the order of writeToParcel exactly; one read skipped or
                // reordered shifts every value after it. For example, handle = 5 is written as int
                // 1 followed by long 5, so here readInt returns the flag 1 and readLong returns 5.
                override fun createFromParcel(parcel: Parcel) = WmDesoEventParams(
                    handle = if (parcel.readInt() == 0) null else parcel.readLong(),
                    chat = if (parcel.readInt() == 0) null else parcel.readInt(),
                    cookie = if (parcel.readInt() == 0) null else parcel.readLong(),
                    progress = if (parcel.readInt() == 0) null else parcel.readInt(),
                    pendingItems = if (parcel.readInt() == 0) null else parcel.readInt(),
                    operation = if (parcel.readInt() == 0) null else parcel.readInt(),
                    memo = parcel.readString(),
                    app = if (parcel.readInt() == 0) null else parcel.readInt(),
                    peer = if (parcel.readInt() == 0) null else parcel.readInt(),
                    status = if (parcel.readInt() == 0) null else parcel.readInt(),
                    hibernatable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    lastestVersion = parcel.readString(),
                    releaseInfo = parcel.readString(),
                    list = if (parcel.readInt() != 0) {
                        // The count sets the ArrayList's initial capacity and bounds the loop. A
                        // count of 0 gives an empty list rather than null, so an empty list and a
                        // missing list stay distinct after the round trip.
                        val size = parcel.readInt()
                        val items = ArrayList<WmProgressNotifyData>(size)
                        for (i in 0 until size) {
                            items.add(WmProgressNotifyData.CREATOR.createFromParcel(parcel))
                        }
                        items
                    } else {
                        null
                    }
                )

                override fun newArray(size: Int): Array<WmDesoEventParams?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
