/*
 * Reads and writes ContentDataMeta as a JSON object with the keys animated, duration and type,
 * each through a nullable adapter from the given Moshi instance. fromJson clears bit 1, 2 or 4 in
 * mask0 as each known key is read. When all three are present it calls the constructor directly;
 * otherwise it calls a reflective constructor, cached in constructorRef, that applies the declared
 * defaults for the keys still marked. toJson writes all three keys and throws on a null value.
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
class ContentDataMetaJsonAdapter(moshi: Moshi) : JsonAdapter<ContentDataMeta>() {
    private val options: JsonReader.Options = JsonReader.Options.of("animated", "duration", "type")

    /**
     * The boxed javaObjectType classes give adapters that accept JSON null, which matches the
     * nullable properties.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType, emptySet(),
            "animated"
        )
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, emptySet(),
        "duration"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "type")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ContentDataMeta)"
    }

    @Volatile
    private var constructorRef: Constructor<ContentDataMeta>? = null
    override fun fromJson(reader: JsonReader): ContentDataMeta {
        reader.beginObject()
        var animated: Boolean? = null
        var duration: Long? = null
        var type: String? = null
        // Each cleared bit marks a property that was read from the JSON.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    animated = nullableBooleanAdapter.fromJson(reader)
                    // Bit 1 stands for the first constructor parameter; duration and type use bits
                    // 2 and 4 in the same way.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    duration = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // -8 means the three low bits are clear, so all three keys were read.
        if (mask0 == -8) {
            return ContentDataMeta(animated = animated, duration = duration, type = type)
        } else {
            var constructor: Constructor<ContentDataMeta>? = this.constructorRef
            if (constructor == null) {
                // Synthetic constructor that fills in defaults for the properties still set in the mask.
                constructor = ContentDataMeta::class.java.getDeclaredConstructor(
                    Boolean::class.javaObjectType, Long::class.javaObjectType, String::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructor
            }
            // For example, JSON holding only duration leaves mask -3. The animated field then
            // takes its default false, and type its default empty string.
            return constructor.newInstance(
                animated, duration, type, Integer.valueOf(mask0), null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ContentDataMeta?) {
        if (value_ != null) {
            writer.beginObject()
            writer.name("animated")
            nullableBooleanAdapter.toJson(writer, value_.animated)
            writer.name("duration")
            nullableLongAdapter.toJson(writer, value_.duration)
            writer.name("type")
            nullableStringAdapter.toJson(writer, value_.type)
            writer.endObject()
        } else {
            // A null value throws here; wrapping the adapter with nullSafe() writes JSON null
            // before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
    }
}
