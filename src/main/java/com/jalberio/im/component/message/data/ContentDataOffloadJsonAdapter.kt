/*
 * Converts ContentDataOffload to and from a JSON object with the keys offloaded and url, using one
 * nullable String adapter for both. fromJson clears bit 1 or 2 of mask0 for each key it reads,
 * including explicit nulls. If both keys appeared it calls the constructor directly; otherwise it
 * calls a reflective constructor, cached in constructorRef, so each missing key gets its declared
 * default. toJson writes both keys and rejects a null value.
 */
package com.jalberio.im.component.message.data

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor


@StabilityInferred(parameters = 0)
class ContentDataOffloadJsonAdapter(moshi: Moshi) : JsonAdapter<ContentDataOffload>() {
    private val options: JsonReader.Options = JsonReader.Options.of("offloaded", "url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "offloaded")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ContentDataOffload)"
    }

    @Volatile
    private var constructorRef: Constructor<ContentDataOffload>? = null
    override fun fromJson(reader: JsonReader): ContentDataOffload {
        reader.beginObject()
        var offloaded: String? = null
        var url: String? = null
        // Each cleared bit marks a property that was read from the JSON.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { offloaded = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 1.inv() }
                1 -> { url = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
            }
        }
        reader.endObject()
        // -4 means both low bits are clear, so both keys were present.
        if (mask0 == -4) {
            return ContentDataOffload(offloaded = offloaded, url = url)
        } else {
            var constructor: Constructor<ContentDataOffload>? = this.constructorRef
            if (constructor == null) {
                // Synthetic constructor that fills in defaults for the properties still set in the mask.
                constructor = ContentDataOffload::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructor
            }
            // For example, JSON with only url gives mask -3. The offloaded field then falls back
            // to its default empty string, while url keeps the parsed string or null.
            return constructor.newInstance(
                offloaded, url, Integer.valueOf(mask0), null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ContentDataOffload?) {
        if (value_ != null) {
            writer.beginObject()
            writer.name("offloaded")
            nullableStringAdapter.toJson(writer, value_.offloaded)
            writer.name("url")
            nullableStringAdapter.toJson(writer, value_.url)
            writer.endObject()
        } else {
            // A null value throws here; wrapping the adapter with nullSafe() handles null before
            // this method is called.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
    }
}
