/*
 * Converts between JSON objects and WmPushDecodedData by hand, mapping six keys to the six
 * constructor parameters. While reading, a bit mask records which keys appeared. That mask decides
 * whether the primary constructor is called directly or the Kotlin defaults constructor is used,
 * so that absent keys keep their declared defaults; that constructor is found once by reflection
 * and cached. Writing emits every key in a fixed order, and reading skips unknown keys instead of
 * failing.
 */
package com.jalberio.im.component.notification.data

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi


import java.lang.reflect.Constructor

class WmPushDecodedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<WmPushDecodedData>() {
        /**
         * Caches the reflected defaults constructor so the lookup normally happens once; volatile
         * makes a stored constructor visible to other threads.
         */
        @Volatile
    private var constructorRef: Constructor<WmPushDecodedData>? = null

        /**
         * The position in this list is the index selectName returns, so the order must match the
         * when branches in fromJson; the key for action is cation.
         */
        private val options: JsonReader.Options =
        JsonReader.Options.of("app", "cation", "contact", "sender", "timestamp", "msg_crc")

        private val intAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "app")

        private val longAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "timestamp")

        override fun fromJson(reader: JsonReader): WmPushDecodedData {
                // All bits start set, and each key read clears its own bit (app 1, action 2,
                // contact 4, sender 8, timestamp 16, msgCrc 32), so a low bit still set marks a
                // parameter that needs its default.
                var mask = -1
                var app: Int? = null
                var action: Int? = null
                var contact: Int? = null
                var sender: Int? = null
                var timestamp: Long? = null
                var msgCrc: Long? = null
                reader.beginObject()
                while (reader.hasNext()) {
                        when (reader.selectName(options)) {
                        0 -> {
                                // An explicit JSON null stores null and still clears the bit, so
                                // the field ends up null rather than taking its default.
                                app = intAdapter.fromJson(reader)
                                mask = mask and 1.inv()
                        }
                        1 -> {
                                action = intAdapter.fromJson(reader)
                                mask = mask and 2.inv()
                        }
                        2 -> {
                                contact = intAdapter.fromJson(reader)
                                mask = mask and 4.inv()
                        }
                        3 -> {
                                sender = intAdapter.fromJson(reader)
                                mask = mask and 8.inv()
                        }
                        4 -> {
                                timestamp = longAdapter.fromJson(reader)
                                mask = mask and 16.inv()
                        }
                        5 -> {
                                msgCrc = longAdapter.fromJson(reader)
                                mask = mask and 32.inv()
                        }
                        -1 -> {
                                reader.skipName()
                                reader.skipValue()
                        }
                }
        }
        reader.endObject()
        // With all six keys present, only the low six bits are cleared, giving 0xffffffc0, and no
        // defaults are needed.
        return if (mask == 0xffffffc0.toInt()) {
                WmPushDecodedData(
                        app = app,
                        action = action,
                        contact = contact,
                        sender = sender,
                        timestamp = timestamp,
                        msgCrc = msgCrc,
                )
                } else {
                // Example: if only app and sender are present, the mask is 0xfffffff6 and bits 2,
                // 4, 16 and 32 stay set, so action and contact get -1 and timestamp and msgCrc get
                // 0.
                val localConstructor: Constructor<WmPushDecodedData> = this.constructorRef ?:
                WmPushDecodedData::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                        Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                        Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType!!,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
                        // The trailing int parameter carries the mask, and the marker argument is
                        // passed as null, as the Kotlin defaults constructor takes it.
                        localConstructor.newInstance(
                        app,
                        action,
                        contact,
                        sender,
                        timestamp,
                        msgCrc,
                        mask,
                        null,
                )
        }
    }

    override fun toJson(writer: JsonWriter, value_: WmPushDecodedData?) {
    // Accepts only non-null values; a caller that needs to write null must wrap the adapter with
    // nullSafe.
    if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        return
    }
    writer.beginObject()
    writer.name("app")
    intAdapter.toJson(writer, value_.app)

    writer.name("cation")
    intAdapter.toJson(writer, value_.action)

    writer.name("contact")
    intAdapter.toJson(writer, value_.contact)

    writer.name("sender")
    intAdapter.toJson(writer, value_.sender)

    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)

    writer.name("msg_crc")
    longAdapter.toJson(writer, value_.msgCrc)

    writer.endObject()
}

override fun toString(): String {
        return "GeneratedJsonAdapter(WmPushDecodedData)"
}
}
