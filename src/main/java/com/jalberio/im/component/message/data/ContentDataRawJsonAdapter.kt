/*
 * Maps ContentDataRaw to and from JSON with Moshi using the same five keys as the preview adapter.
 * Reading fills locals and a defaults mask, then picks a direct constructor call or a cached
 * reflective call to the Kotlin defaults constructor; writing emits every field in fixed order. An
 * instance keeps one cached constructor and two delegate adapters across calls.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker

class ContentDataRawJsonAdapter(moshi: Moshi): JsonAdapter<ContentDataRaw>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("type","width","height","offloaded","url")
    /**
     * One String adapter and one Int adapter serve all five fields, since type, offloaded and url
     * share a type, as do width and height.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "type")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(), "width")

    @Volatile
    private var constructorRef: Constructor<ContentDataRaw>? = null

    override fun fromJson(reader: JsonReader): ContentDataRaw {
        reader.beginObject()
        var type: String? = null
        var width: Int? = null
        var height: Int? = null
        var offloaded: String? = null
        var url: String? = null

        // Bit i set means parameter i takes its Kotlin default. Bits 1 and 2 (width, height) are
        // never cleared, because those parameters are passed as read, null if absent.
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
        // Direct call only when bits 0, 3 and 4 are all cleared. Example: {"type":"a","url":"u"}
        // clears bits 0 and 4, giving 0xffffffee, so offloaded is left to ContentDataRaw's default
        // through the reflective path.
        return if (mask0 == 0xffffffe6.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            ContentDataRaw(
                type,
                width,
                height,
                offloaded,
                url)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("LocalVariableName")
            val localConstructorRef = this.constructorRef
            (localConstructorRef ?: ContentDataRaw::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also {
                // Cached after the first lookup; getDeclaredConstructor above throws
                // NoSuchMethodException if ContentDataRaw lacks this exact parameter list of five
                // fields, int mask and marker.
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
     * Rejects a null value instead of writing JSON null; callers needing that wrap the adapter
     * with nullSafe(). Fields go out in the same order as the options list.
     */
    override fun toJson(writer: JsonWriter, value_: ContentDataRaw?) {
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
     * 36 is the exact length of "GeneratedJsonAdapter(ContentDataRaw)": 21 + 14 + 1.
     */
    override fun toString(): String = buildString(capacity = 36) {
        append("GeneratedJsonAdapter(").append("ContentDataRaw").append(')') }
}
