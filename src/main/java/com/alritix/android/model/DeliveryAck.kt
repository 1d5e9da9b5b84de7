/*
 * Carries one delivery acknowledgment and moves it between Android components as a Parcelable; the
 * Parcel constructor must read the six fields in exactly the order writeToParcel writes them.
 */
package com.alritix.android.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * Delivery acknowledgment structure
 */
data class DeliveryAck(
    val originalMessageID: String,     // Original message ID that was delivered
    val ackID: String,                // Unique ID for this ACK
    val recipientID: String,          // Who received the message
    val recipientNickname: String,    // Nickname of recipient
    val timestamp: Date,              // When delivered
    val hopCount: UByte               // Hops to reach recipient
) : Parcelable {

    /**
     * The !! throws only if a string slot held null, which writeToParcel cannot produce since all
     * four strings are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as Date,
        parcel.readByte().toUByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalMessageID)
        parcel.writeString(ackID)
        parcel.writeString(recipientID)
        parcel.writeString(recipientNickname)
        parcel.writeSerializable(timestamp)
        // hopCount travels as a signed byte and comes back unchanged: 200 is written as -56 and
        // read as 200.
        parcel.writeByte(hopCount.toByte())
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeliveryAck> {
        override fun createFromParcel(parcel: Parcel): DeliveryAck {
            return DeliveryAck(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryAck?> {
            return arrayOfNulls(size)
        }
    }
}
