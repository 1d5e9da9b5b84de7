/*
 * Converts WmDesoEvent to and from JSON with Moshi, and hands each field to an adapter taken from
 * the Moshi instance at construction. fromJson records in a bit mask which of the three keys it
 * saw. If every key was present it calls the constructor directly; otherwise it uses Kotlin's
 * default-arguments constructor through reflection, so missing keys receive their declared
 * defaults. toJson writes the three keys in a fixed order.
 */
package com.jalberio.im.component.notification.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker

class WmDesoEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WmDesoEvent>() {

    /**
     * The positions here are the indexes that selectName returns in fromJson: 0 is evt, 1 is event
     * and 2 is params.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("evt", "event", "params")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "eventId")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "event")

    private val nullableWmDesoEventParamsAdapter: JsonAdapter<WmDesoEventParams?> =
        moshi.adapter(WmDesoEventParams::class.java, emptySet(), "params")

    @Volatile
    private var constructorRef: Constructor<WmDesoEvent>? = null

    override fun fromJson(reader: JsonReader): WmDesoEvent? {
        var eventId: Int? = null
        var event: String? = null
        var params: WmDesoEventParams? = null
        // Bit i starts set and is cleared once field i has been read. Starting from -1 (all bits
        // set), reading every key clears bits 0 to 2 and leaves -8. If only evt arrives, mask is
        // -2, so bits 1 and 2 stay set and the defaults constructor gives event and params their
        // declared defaults.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    eventId = nullableIntAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    event = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    params = nullableWmDesoEventParamsAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                -1 -> {
                    // Unknown keys are skipped along with their values, so extra JSON fields are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        if (mask == -8) {
            return WmDesoEvent(
                eventId = eventId,
                event = event,
                params = params
            )
        }

        // The trailing Int and DefaultConstructorMarker parameters match the synthetic constructor
        // Kotlin generates for default arguments. The mask passed to it selects which arguments
        // get replaced by defaults, and the marker is passed as null. The lookup is cached in the
        // volatile field, so two threads calling at the same moment may each repeat the lookup
        // once.
        val localConstructor = constructorRef ?: WmDesoEvent::class.java.getDeclaredConstructor(
            Int::class.javaObjectType,
            String::class.java,
            WmDesoEventParams::class.java,
            Int::class.javaPrimitiveType,
            DefaultConstructorMarker::class.java
        ).also {
            constructorRef = it
        }

        return localConstructor.newInstance(
            eventId,
            event,
            params,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: WmDesoEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("evt")
        nullableIntAdapter.toJson(writer, value_.eventId)
        writer.name("event")
        nullableStringAdapter.toJson(writer, value_.event)
        writer.name("params")
        nullableWmDesoEventParamsAdapter.toJson(writer, value_.params)
        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(33).append("GeneratedJsonAdapter(WmDesoEvent)").toString()
    }
}
