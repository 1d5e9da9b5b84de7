/*
 * Carries five nullable fields with defaults. Moshi reads and writes the class through the adapter
 * named ChatSessionJsonAdapter in this package. writeToParcel and CREATOR write it to and rebuild
 * it from an Android Parcel, and they must handle the fields in exactly the same order.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Suppress("unused")
@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class ChatSession(
    val chat: Int? = -1,
    @Json(name = "order_time")
    val orderTime : Long? = 0,
    @Json(name = "last_time")
    val lastTime : Long? = 0,
    @Json(name = "unread_count")
    val unreadCount : Long? = 0,
    @Json(name = "last_message")
    val lastMessage : Message? = null
) : Parcelable{

    companion object CREATOR : Parcelable.Creator<ChatSession> {
        override fun createFromParcel(parcel: Parcel): ChatSession {
            // Arguments are evaluated left to right, so each presence flag is read just before its
            // value, in the same order writeToParcel writes them.
            return ChatSession(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else Message.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ChatSession?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each field is written as a presence int (0 for null, 1 otherwise) followed by the value when
     * present, and lastMessage writes itself with the same flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (chat == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(chat)
        }
        if (orderTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(orderTime)
        }
        if (lastTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(lastTime)
        }
        if (unreadCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(unreadCount)
        }
        if (lastMessage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            lastMessage.writeToParcel(parcel, flags)
        }
    }
}
