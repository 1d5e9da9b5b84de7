/*
 * Carries one event's numeric and text fields for the notification component, readable from JSON
 * through Moshi and passable between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must agree on field order and on the presence flag before each nullable
 * number, because a Parcel holds no field names.
 */
package com.jalberio.im.component.notification.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi looks for WmEventParamsJsonAdapter in this package; these
 * defaults apply only when a key is absent, while an explicit JSON null stays null.
 */
@JsonClass(generateAdapter = true)
data class WmEventParams(
    val handle: Long? = 0L,

    val chat : Int? = -1,

    val cookie : Long? = -1L,

    val progress : Int? = -1,

    @Json(name = "pending_items") val pendingItems : Int? = 0,

    val operation : Int? = -1,

    val memo: String? = "",

    val app: Int? = -1,

    val peer: Int? = -1,
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable number is written as an int flag, 0 for null and 1 for present, followed by
     * its value only when present; memo is written directly because writeString accepts null. For
     * example, chat = null and cookie = 5 produce 0, then 1 and 5L.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (handle == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(handle)
        }
        if (chat == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(chat)
        }
        if (cookie == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(cookie)
        }
        if (progress == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(progress)
        }
        if (pendingItems == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(pendingItems)
        }
        if (operation == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(operation)
        }
        out.writeString(memo)
        if (app == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(app)
        }
        if (peer == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(peer)
        }
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable lookup needs.
     */
    companion object CREATOR : Parcelable.Creator<WmEventParams> {
        override fun createFromParcel(parcel: Parcel): WmEventParams {
            // Arguments are positional, so each read must sit in the same slot and order as its
            // write; a flag of 0 skips the value read and yields null.
            return WmEventParams(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
                )
        }

        override fun newArray(size: Int): Array<WmEventParams?> {
            return arrayOfNulls(size)
        }
    }
}
