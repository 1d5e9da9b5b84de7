/*
 * Converts ContentDataPreview to and from JSON objects with Moshi. fromJson reads keys in any
 * order into locals, records in a bit mask which defaulted parameters were seen, then calls the
 * constructor directly or through a defaults constructor found by reflection and cached. toJson
 * writes all five fields back in fixed order through the shared String and Int adapters.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker

class ContentDataPreviewJsonAdapter(moshi: Moshi) : JsonAdapter<ContentDataPreview>() {
    /**
     * selectName returns a key's index in this list, and the when branches match those indexes, so
     * the order here decides which field a key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "width", "height",
        "offloaded", "url")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "type")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "width")

    /**
     * Defaults constructor, looked up on the first read that misses a defaulted key and reused
     * afterwards; volatile so other threads see the stored reference.
     */
    @Volatile
    @Suppress(names = ["StringShouldBeRawString"])
    private var constructorRef: Constructor<ContentDataPreview>? = null

    override fun fromJson(reader: JsonReader): ContentDataPreview {
        reader.beginObject()
        var type: String? = null
        var width: Int? = null
        var height: Int? = null
        var offloaded: String? = null
        var url: String? = null

        // A set bit means "use the default"; reading type, offloaded or url clears bit 0, 3 or 4,
        // even when the JSON value is null. Width and height have no defaults, so bits 1 and 2
        // stay set.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    width = nullableIntAdapter.fromJson(reader)
                }

                2 -> {
                    height = nullableIntAdapter.fromJson(reader)
                }

                3 -> {
                    offloaded = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                -1 -> {
                    // Unknown name, skip it together with its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe6 is -1 with bits 0, 3 and 4 cleared. For {"width":10,"height":5} mask0 stays
        // -1, so the reflective branch runs and type, offloaded and url get their empty-string
        // defaults.
        return if (mask0 == 0xffffffe6.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress(names = ["UNCHECKED_CAST"])
            ContentDataPreview(
                type,
                width,
                height,
                offloaded,
                url
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress(names = ["LocalVariableName"])
            val localConstructorRef = this.constructorRef
            (localConstructorRef ?: ContentDataPreview::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also {
                this.constructorRef = it
            }).newInstance(
                type,
                width,
                height,
                offloaded,
                url,
                mask0,
                null
            )
        }
    }

    /**
     * Every field is written in fixed order whatever was present when read; a null object is
     * rejected because this adapter does not handle null itself.
     */
    override fun toJson(writer: JsonWriter, value_: ContentDataPreview?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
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
    }

    /**
     * Capacity 40 fits "GeneratedJsonAdapter(ContentDataPreview)" exactly: 21 + 18 + 1 characters.
     */
    override fun toString(): String = buildString(capacity = 40) {
        append("GeneratedJsonAdapter(").append("ContentDataPreview").append(')') }
}
