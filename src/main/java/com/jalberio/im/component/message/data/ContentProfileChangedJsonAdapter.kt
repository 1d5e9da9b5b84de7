/*
 * Converts ContentProfileChanged to and from JSON objects for Moshi, reading keys in any order and
 * writing all four keys in a fixed order. fromJson collects the values into locals and records in
 * a bitmask which keys appeared. It then builds the object through the primary constructor when
 * every key was seen, or otherwise through Kotlin's synthetic defaults constructor, which it finds
 * by reflection and caches in constructorRef.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class ContentProfileChangedJsonAdapter(moshi: Moshi) : JsonAdapter<ContentProfileChanged>() {
    /**
     * The order of keys here fixes the indices that selectName returns in fromJson, so it must
     * match the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("modified",
            "location", "location_local", "name")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "modified")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "locationLocal")

    @Volatile
    private var constructorRef: Constructor<ContentProfileChanged>? = null

    override fun fromJson(reader: JsonReader): ContentProfileChanged {
        var modified: Int? = null

        var location: Int? = null

        var locationLocal: String? = null

        var name: String? = null
        // A bit stays set for each property that was absent and takes its default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    modified = nullableIntAdapter.fromJson(reader)
                    // A key with an explicit JSON null still clears its bit, so that property ends
                    // up null rather than its default of 0.
                    mask = mask and 1.inv()
                }
                1 -> {
                    location = nullableIntAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    locationLocal = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four low bits are cleared only when every key was present. For example, input with
        // only name gives -1 and not 8 = 0xfffffff7, so bits 0 to 2 stay set and modified,
        // location and locationLocal take 0, 0 and the empty string.
        if (mask == 0xfffffff0.toInt()) {
            return ContentProfileChanged(
                    modified = modified,
                    location = location,
                    locationLocal = locationLocal,
                    name = name
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
            ContentProfileChanged::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                    Int::class.javaObjectType, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.constructorRef = it }
            // The trailing null fills the DefaultConstructorMarker parameter, and the set bits in
            // mask select which arguments are replaced by defaults.
            return localConstructor.newInstance(modified,
                    location,
                    locationLocal,
                    name, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ContentProfileChanged?) {
        // Null is rejected here rather than written out as a JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("modified")
        nullableIntAdapter.toJson(writer, value.modified)

        writer.name("location")
        nullableIntAdapter.toJson(writer, value.location)

        writer.name("location_local")
        nullableStringAdapter.toJson(writer, value.locationLocal)

        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ContentProfileChanged)"
    }
}
