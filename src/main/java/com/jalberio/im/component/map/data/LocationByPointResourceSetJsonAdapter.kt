/*
 * Converts LocationByPointResourceSet to and from JSON with Moshi. fromJson matches keys by name,
 * reads values through the int and list adapters built once in the constructor, and records in a
 * bitmask whether the defaulted resources field appeared. toJson writes both fields in a fixed
 * order. When resources is absent, the Kotlin defaults constructor is looked up by reflection once
 * and cached, so the class's own default applies.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("NullableProblems")
class LocationByPointResourceSetJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocationByPointResourceSet>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "estimatedTotal", "resources"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "estimatedTotal"
    )

    private val nullableListOfLocationByPointResourceAdapter:
                JsonAdapter<List<LocationByPointResource>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java, LocationByPointResource::class.java
            ), emptySet(),
            "resources"
        )

    @Volatile
    private var constructorRef: Constructor<LocationByPointResourceSet>? = null


    override fun toString(): String {
        return buildString(48) {
            append("GeneratedJsonAdapter(").append("LocationByPointResourceSet")
            append(')')
        }
    }


    override fun fromJson(reader: JsonReader): LocationByPointResourceSet {
        var estimatedTotal: Int? = null
        var resources: List<LocationByPointResource>? = null
        // All bits start set. Bit 1 (value 2) matches resources, the second constructor parameter,
        // and is cleared once that key is read. estimatedTotal has no default, so its bit is never
        // touched. For example, a present resources key gives -1 and not 2, which is -3, or
        // 0xfffffffd.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null here throws, because estimatedTotal is a non-null Int.
                    estimatedTotal = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "estimatedTotal",
                        "estimatedTotal", reader
                    )
                }

                1 -> {
                    resources = nullableListOfLocationByPointResourceAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // Every defaulted property was read, so the primary constructor is enough
        if (mask0 == 0xfffffffd.toInt()) {
            @Suppress("UNCHECKED_CAST") return LocationByPointResourceSet(
                estimatedTotal = estimatedTotal ?: throw Util.missingProperty(
                    "estimatedTotal",
                    "estimatedTotal", reader
                ),
                resources = resources
            )
        } else {
            // Reached only when resources was absent: mask0 stays -1, and bit 1 tells the
            // synthetic constructor to apply the declared null default.
            val localConstructor: Constructor<LocationByPointResourceSet> = this.constructorRef
                ?: LocationByPointResourceSet::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter that the defaults constructor requires.
            return localConstructor.newInstance(
                estimatedTotal ?: throw Util.missingProperty("estimatedTotal", "estimatedTotal", reader),
                resources, mask0, null
            )
        }
    }


    /**
     * Writes fields in declaration order. A null value_ is rejected rather than written as JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: LocationByPointResourceSet?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("estimatedTotal")
        intAdapter.toJson(writer, value_.estimatedTotal)
        writer.name("resources")
        nullableListOfLocationByPointResourceAdapter.toJson(writer, value_.resources)
        writer.endObject()
    }
}
