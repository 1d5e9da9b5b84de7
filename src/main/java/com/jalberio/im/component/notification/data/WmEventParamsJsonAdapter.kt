/*
 * Converts WmEventParams to and from JSON with Moshi, mapping the pending_items key to
 * pendingItems and skipping unknown keys. fromJson records in a bit mask which of the nine keys it
 * saw. When all nine are present it calls the constructor directly; otherwise it reaches the
 * class's defaults constructor by reflection and caches it in constructorRef. toJson always writes
 * all nine names in declaration order.
 */
package com.jalberio.im.component.notification.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
class WmEventParamsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WmEventParams>() {
    /**
     * The index that selectName returns for a key is its position in this list, and the when
     * branches in fromJson rely on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("handle", "chat", "cookie",
            "progress", "pending_items", "operation", "memo", "app", "peer")

    /**
     * One adapter serves both Long fields, handle and cookie; the Int adapter below likewise
     * serves all six Int fields.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "handle")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "chat")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "memo")

    /**
     * Looked up on the first read that lacks a key, then reused; volatile so one thread's write is
     * seen by others, though two threads may each do the lookup once.
     */
    @Volatile
    private var constructorRef: Constructor<WmEventParams>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("WmEventParams").append(')') }

    override fun fromJson(reader: JsonReader): WmEventParams {
        var handle: Long? = null
        var chat: Int? = null
        var cookie: Long? = null
        var progress: Int? = null
        var pendingItems: Int? = null
        var operation: Int? = null
        var memo: String? = null
        var app: Int? = null
        var peer: Int? = null
        // Starts with all bits set; branch i clears bit i, so any set bit among the low nine marks
        // a key absent from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values rather than failing the
                    // read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    handle = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    chat = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    cookie = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    progress = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    pendingItems = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    operation = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    memo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    app = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    peer = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
            }
        }
        reader.endObject()
        // All nine low bits cleared means every key was present, so no default is needed. With
        // only chat and memo present, bits 1 and 6 are cleared while the other seven low bits stay
        // set, so the reflective path runs.
        if (mask0 == 0xfffffe00.toInt()) {
            return WmEventParams(
                handle = handle,
                chat = chat,
                cookie = cookie,
                progress = progress,
                pendingItems = pendingItems,
                operation = operation,
                memo = memo,
                app = app,
                peer = peer
            )
        }
        // Kotlin's defaults constructor takes the nine arguments, the int mask and a marker; the
        // types listed here must match the declared property types exactly, or
        // getDeclaredConstructor throws NoSuchMethodException.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<WmEventParams> = this.constructorRef ?:
            WmEventParams::class.java.getDeclaredConstructor(Long::class.javaObjectType,
            Int::class.javaObjectType, Long::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // For each set bit the constructor ignores the passed value and uses the declaration's
        // default, for example handle = 0L or chat = -1; the marker argument is passed as null.
        return localConstructor.newInstance(
            handle,
            chat,
            cookie,
            progress,
            pendingItems,
            operation,
            memo,
            app,
            peer,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: WmEventParams?) {
        if (value_ == null) {
            // Null values are refused; wrapping this adapter with nullSafe() would write a JSON
            // null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every name is written even when its value is null; the null itself goes through the
        // delegate adapter and the writer's own null handling.
        writer.name("handle")
        nullableLongAdapter.toJson(writer, value_.handle)
        writer.name("chat")
        nullableIntAdapter.toJson(writer, value_.chat)
        writer.name("cookie")
        nullableLongAdapter.toJson(writer, value_.cookie)
        writer.name("progress")
        nullableIntAdapter.toJson(writer, value_.progress)
        writer.name("pending_items")
        nullableIntAdapter.toJson(writer, value_.pendingItems)
        writer.name("operation")
        nullableIntAdapter.toJson(writer, value_.operation)
        writer.name("memo")
        nullableStringAdapter.toJson(writer, value_.memo)
        writer.name("app")
        nullableIntAdapter.toJson(writer, value_.app)
        writer.name("peer")
        nullableIntAdapter.toJson(writer, value_.peer)
        writer.endObject()
    }
}
