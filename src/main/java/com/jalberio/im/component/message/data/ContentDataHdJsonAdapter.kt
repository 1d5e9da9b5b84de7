/*
 * Reads and writes ContentDataHd as a JSON object with the keys type, width, height, offloaded and
 * url. One nullable String adapter serves the three string fields, and a boxed Int adapter serves
 * width and height. fromJson clears one bit in mask0 for each known key it meets. If every key was
 * present it calls the constructor directly; otherwise it calls the cached reflective constructor,
 * which gives each missing field its declared default. toJson writes all five keys in declaration
 * order and throws on a null value.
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
class ContentDataHdJsonAdapter(moshi: Moshi) : JsonAdapter<ContentDataHd>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "width", "height", "offloaded", "url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "type")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "width"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(ContentDataHd)"
    }

    @Volatile
    private var constructorRef: Constructor<ContentDataHd>? = null
    override fun fromJson(reader: JsonReader): ContentDataHd {
        reader.beginObject()
        var type: String? = null
        var width: Int? = null
        var height: Int? = null
        var offloaded: String? = null
        var url: String? = null
        // Each cleared bit marks a property that was read from the JSON.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { type = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 1.inv() }
                // An explicit JSON null still clears the bit, so width becomes null rather than
                // its default of -1.
                1 -> { width = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
                2 -> { height = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 4.inv() }
                3 -> { offloaded = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 8.inv() }
                4 -> { url = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 16.inv() }
            }
        }
        reader.endObject()
        // -32 means bits 1 through 16 are all clear, so every one of the five keys appeared.
        if (mask0 == -32) {
            return ContentDataHd(
                type = type, width = width, height = height, offloaded = offloaded, url = url
             )
        } else {
            var constructor: Constructor<ContentDataHd>? = this.constructorRef
            // Width and height are looked up as Integer::class.java because those parameters are
            // Int? and therefore boxed; the trailing Integer.TYPE parameter is the mask.
            if (constructor == null) {
                // Synthetic constructor that fills in defaults for the properties still set in the mask.
                constructor = ContentDataHd::class.java.getDeclaredConstructor(
                    String::class.java, Integer::class.java, Integer::class.java, String::class.java, String::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructor
            }
            // For example, JSON without url leaves bit 16 set, giving mask -16. The url field then
            // becomes its default empty string, while the other four keep their parsed values,
            // nulls included.
            return constructor.newInstance(
                type, width, height, offloaded, url, Integer.valueOf(mask0), null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ContentDataHd?) {
        if (value_ != null) {
            writer.beginObject()
            writer.name("type")
            nullableStringAdapter.toJson(writer, value_.type)
            writer.name("width")
            nullableIntAdapter.toJson(writer, value_.width)
            writer.name("height")
            nullableIntAdapter.toJson(writer, value_.height)
            writer.name("offloaded")
            nullableStringAdapter.toJson(writer, value_.offloaded)
            writer.name("url")
            nullableStringAdapter.toJson(writer, value_.url)
            writer.endObject()
        } else {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
    }
}
