/*
 * Converts FeedNotificationData to and from a JSON object with six keys, using a string adapter, a
 * nested-notification adapter, one adapter shared by both Int fields and one shared by both Long
 * fields. fromJson tracks which keys appeared in a bitmask. It then calls either the primary
 * constructor or, if a key was missing, the reflected default-argument constructor cached in
 * constructorRef. message and postMessage never appear in JSON.
 */
package com.jalberio.im.component.feed.data

import com.squareup.moshi.internal.Util
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.message.data.Message
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class FeedNotificationDataJsonAdapter(moshi: Moshi) : JsonAdapter<FeedNotificationData>() {
    public override fun fromJson(reader: JsonReader): FeedNotificationData? {
        reader.beginObject()
        // Each bit stands for a constructor parameter in declaration order, and a set bit asks for
        // that parameter's default.
        var mask0 = -1
        var senderUid: String? = null
        var feedId: Int? = null
        var timestamp: Long? = null
        var msgCrc: Long? = null
        var action: Int? = null
        var quote: FeedNotificationData? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    senderUid = this.senderUidAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    feedId = this.feedIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    timestamp = this.timestampAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    // msg_crc is also a Long, so it reuses the timestamp adapter, and action
                    // likewise reuses the Int adapter.
                    msgCrc = this.timestampAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    action = this.feedIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    // Quotes are decoded by an adapter for this same type, so nesting follows
                    // whatever depth the JSON has.
                    quote = this.quoteAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every JSON field was present; only the transient messages keep their defaults.
        if (mask0 == -64) {
            // -64 is -1 with the low six bits 0x1 through 0x20 cleared, while bits 0x40 and 0x80
            // for the two messages are never cleared.
            return FeedNotificationData(
                senderUid = senderUid,
                feedId = feedId,
                timestamp = timestamp,
                msgCrc = msgCrc,
                action = action,
                quote = quote,
                message = null,
                postMessage = null,
            )
        }
        // Example: JSON with only feed_id and action clears 0x2 and 0x10, leaving mask0 = -19, so
        // senderUid, timestamp, msgCrc and quote get their declared defaults.
        var localConstructor = this.constructorRef
        if (localConstructor ==
            null
        ) {
            // This is the eight constructor parameters followed by the Int mask and the marker;
            // the trailing null in newInstance fills the marker slot.
            localConstructor = FeedNotificationData::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                Int::class.javaObjectType, FeedNotificationData::class.java, Message::class.java,
                Message::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        return localConstructor.newInstance(senderUid, feedId, timestamp, msgCrc, action, quote, null, null,
            mask0, null)
    }

    /**
     * A null value is rejected, and the six keys are written in the same order as the options
     * list.
     */
    public override fun toJson(writer: JsonWriter, `value_`: FeedNotificationData?) {
        if (`value_` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sender_uid")
        this.senderUidAdapter.toJson(writer, `value_`.senderUid)
        writer.name("feed_id")
        this.feedIdAdapter.toJson(writer, `value_`.feedId)
        writer.name("timestamp")
        this.timestampAdapter.toJson(writer, `value_`.timestamp)
        writer.name("msg_crc")
        this.timestampAdapter.toJson(writer, `value_`.msgCrc)
        writer.name("action")
        this.feedIdAdapter.toJson(writer, `value_`.action)
        writer.name("quote")
        this.quoteAdapter.toJson(writer, `value_`.quote)
        writer.endObject()
    }

    /**
     * 42 is the exact length of GeneratedJsonAdapter(FeedNotificationData).
     */
    public override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("FeedNotificationData").append(')') }

    private val options: JsonReader.Options = JsonReader.Options.of("sender_uid", "feed_id", "timestamp",
        "msg_crc", "action", "quote")

    private val senderUidAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "senderUid")

    private val feedIdAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "feedId")

    private val timestampAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
        "timestamp")

    private val quoteAdapter: JsonAdapter<FeedNotificationData?> = moshi.adapter(FeedNotificationData::class.java,
        emptySet(), "quote")

    /**
     * Filled on the first fromJson call that lacks a key; concurrent first calls may each run the
     * lookup before one stores it.
     */
    @Volatile
    private var constructorRef: Constructor<FeedNotificationData>? = null
}
