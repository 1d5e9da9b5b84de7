/*
 * Converts LocationResultData to and from JSON with Moshi. fromJson matches each known key to an
 * index, reads its value through a shared nullable string, nullable int or list adapter, and
 * clears that index's bit in a mask, skipping unknown keys. After the object ends, the mask
 * decides whether the plain constructor can be called or whether the Kotlin defaults constructor,
 * found by reflection and cached, must fill in the properties that never appeared. toJson writes
 * the seven properties in a fixed order.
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
class LocationResultDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocationResultData>() {
    /**
     * The order of these names sets the indices selectName returns. The when branches and mask
     * bits in fromJson rely on that order, so reordering one without the other assigns values to
     * the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "authenticationResultCode", "brandLogoUri", "copyright",
        "statusCode", "statusDescription", "traceId", "resourceSets"
    )

    /**
     * One adapter serves all five string properties, though it is created under the first
     * property's name.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java, emptySet(),
            "authenticationResultCode"
        )

    /**
     * javaObjectType asks for the boxed Integer type, so a JSON null can be read as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "statusCode")

    private val nullableListOfLocationByPointResourceSetAdapter:
                JsonAdapter<List<LocationByPointResourceSet>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                LocationByPointResourceSet::class.java
            ), emptySet(), "resourceSets"
        )

    /**
     * Cached defaults constructor, filled on first use by fromJson's else branch.
     */
    @Volatile
    private var constructorRef: Constructor<LocationResultData>? = null


    override fun toString(): String {
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("LocationResultData")
            append(')')
        }
    }


    override fun fromJson(reader: JsonReader): LocationResultData {
        var authenticationResultCode: String? = null
        var brandLogoUri: String? = null
        var copyright: String? = null
        var statusCode: Int? = null
        var statusDescription: String? = null
        var traceId: String? = null
        var resourceSets: List<LocationByPointResourceSet>? = null
        // Bit i stands for option index i and starts set; reading that key clears it. For example,
        // reading only statusCode (index 3) leaves -1 and not 8, which is 0xfffffff7.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    authenticationResultCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    brandLogoUri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }

                2 -> {
                    copyright = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }

                3 -> {
                    statusCode = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }

                4 -> {
                    statusDescription = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }

                5 -> {
                    traceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }

                6 -> {
                    resourceSets = nullableListOfLocationByPointResourceSetAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
            }
        }
        reader.endObject()
        // Every defaulted property was read, so the primary constructor is enough
        if (mask0 == 0xffffff80.toInt()) {
            // Values are passed as read, so a key present with an explicit JSON null yields null
            // rather than the default, such as an empty string or -1.
            @Suppress("UNCHECKED_CAST") return LocationResultData(
                authenticationResultCode = authenticationResultCode, brandLogoUri = brandLogoUri,
                copyright = copyright, statusCode = statusCode,
                statusDescription = statusDescription, traceId = traceId, resourceSets =
                resourceSets
            )
        } else {
            // Reached when at least one of the seven keys was absent. The lookup names the seven
            // property types, then the int mask and the marker type of the synthetic constructor.
            val localConstructor: Constructor<LocationResultData> = this.constructorRef
                ?: LocationResultData::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaObjectType, String::class.java, String::class.java, List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            // Absent properties arrive as null placeholders. The constructor replaces each one
            // whose bit is still set with its declared default, so a missing statusCode becomes -1
            // and a missing string becomes empty.
            return localConstructor.newInstance(
                authenticationResultCode, brandLogoUri, copyright,
                statusCode, statusDescription, traceId, resourceSets, mask0,
                null
            )
        }
    }


    /**
     * Writes properties in the same order as options, each through the adapter that reads it.
     */
    override fun toJson(writer: JsonWriter, value_: LocationResultData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("authenticationResultCode")
        nullableStringAdapter.toJson(writer, value_.authenticationResultCode)
        writer.name("brandLogoUri")
        nullableStringAdapter.toJson(writer, value_.brandLogoUri)
        writer.name("copyright")
        nullableStringAdapter.toJson(writer, value_.copyright)
        writer.name("statusCode")
        nullableIntAdapter.toJson(writer, value_.statusCode)
        writer.name("statusDescription")
        nullableStringAdapter.toJson(writer, value_.statusDescription)
        writer.name("traceId")
        nullableStringAdapter.toJson(writer, value_.traceId)
        writer.name("resourceSets")
        nullableListOfLocationByPointResourceSetAdapter.toJson(writer, value_.resourceSets)
        writer.endObject()
    }
}
