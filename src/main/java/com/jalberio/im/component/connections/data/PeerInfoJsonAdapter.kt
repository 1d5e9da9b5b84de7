/*
 * Converts PeerInfo objects to and from JSON objects with Moshi, mapping twelve JSON keys to the
 * class's properties. Reading walks the object key by key and matches each name against a fixed
 * option table. It decodes each value with one of three shared nullable adapters and clears one
 * bit of a mask for every property seen. When every key was present the ordinary constructor is
 * called; otherwise a reflective defaults constructor is looked up once, cached and given that
 * mask. Writing emits all twelve names in the same fixed order.
 */
package com.jalberio.im.component.connections.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class PeerInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PeerInfo>() {
    /**
     * The position of each name here is both the index selectName returns and the bit cleared in
     * fromJson, so "peer" is index 0 and bit 1, and "mute" is index 11 and bit 2048. Reordering or
     * inserting names means moving the when branches and bits with them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "peer", "uid", "name", "display_name", "gender", "gender_local", "location",
        "location_local", "relationship", "group_size", "silent", "mute"
    )

    /**
     * One Integer adapter serves all five Int? properties; javaObjectType boxes to
     * java.lang.Integer so a JSON null decodes to null.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "peer")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "uid")

    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "silent")

    /**
     * Filled on the first read that lacks a key. Concurrent first reads may each do the lookup,
     * and the volatile write makes a stored result visible to other threads.
     */
    @Volatile
    private var constructorCache: Constructor<PeerInfo>? = null

    override fun fromJson(reader: JsonReader): PeerInfo {
        var peer: Int? = null
        var uid: String? = null
        var name: String? = null
        var displayName: String? = null
        var gender: Int? = null
        var genderLocal: String? = null
        var location: Int? = null
        var locationLocal: String? = null
        var relationship: Int? = null
        var groupSize: Int? = null
        var silent: Boolean? = null
        var mute: Boolean? = null

        // Each bit that is cleared marks a property that was present in the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys yield -1, and a repeated key overwrites the earlier value. An explicit
            // JSON null still clears the bit, so that property becomes null rather than its
            // default.
            when (reader.selectName(options)) {
                0 -> {
                    peer = integerAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    uid = stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    name = stringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    displayName = stringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    gender = integerAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }

                5 -> {
                    genderLocal = stringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }

                6 -> {
                    location = integerAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }

                7 -> {
                    locationLocal = stringAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }

                8 -> {
                    relationship = integerAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }

                9 -> {
                    groupSize = integerAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }

                10 -> {
                    silent = booleanAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }

                11 -> {
                    mute = booleanAdapter.fromJson(reader)
                    mask = mask and 2048.inv()
                }

                -1 -> {
                    // Both the name and its whole value, including nested objects or arrays, are
                    // consumed so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the low twelve bits are ever cleared, so -4096 (all ones above bit 11, zeros below)
        // means every key appeared. If only "gender" was missing, the mask is -4096 + 16 = -4080
        // and the else branch runs.
        if (mask == -4096) {
            return PeerInfo(
                peer = peer,
                uid = uid,
                name = name,
                displayName = displayName,
                gender = gender,
                genderLocal = genderLocal,
                location = location,
                locationLocal = locationLocal,
                relationship = relationship,
                groupSize = groupSize,
                silent = silent,
                mute = mute
            )
        } else {
            // Use the synthetic defaults constructor so missing properties get their default values
            val localConstructor: Constructor<PeerInfo> = this.constructorCache
                ?: PeerInfo::class.java.getDeclaredConstructor(
                    Integer::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Integer::class.java,
                    String::class.java,
                    Integer::class.java,
                    String::class.java,
                    Integer::class.java,
                    Integer::class.java,
                    java.lang.Boolean::class.java,
                    java.lang.Boolean::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorCache = it}
            // The mask's set bits tell the constructor which parameters to replace with their
            // declared defaults; the final null fills the marker parameter that only distinguishes
            // this signature.
            return localConstructor.newInstance(
                peer,
                uid,
                name,
                displayName,
                gender,
                genderLocal,
                location,
                locationLocal,
                relationship,
                groupSize,
                silent,
                mute,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PeerInfo?) {
        // A null PeerInfo is rejected rather than written as JSON null; callers wanting nulls must
        // wrap the adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // Null properties are still passed to their adapters, and whether a null pair appears
            // in the output is left to the writer's own null handling.
            writer.beginObject()
            writer.name("peer")
            integerAdapter.toJson(writer, value.peer)
            writer.name("uid")
            stringAdapter.toJson(writer, value.uid)
            writer.name("name")
            stringAdapter.toJson(writer, value.name)
            writer.name("display_name")
            stringAdapter.toJson(writer, value.displayName)
            writer.name("gender")
            integerAdapter.toJson(writer, value.gender)
            writer.name("gender_local")
            stringAdapter.toJson(writer, value.genderLocal)
            writer.name("location")
            integerAdapter.toJson(writer, value.location)
            writer.name("location_local")
            stringAdapter.toJson(writer, value.locationLocal)
            writer.name("relationship")
            integerAdapter.toJson(writer, value.relationship)
            writer.name("group_size")
            integerAdapter.toJson(writer, value.groupSize)
            writer.name("silent")
            booleanAdapter.toJson(writer, value.silent)
            writer.name("mute")
            booleanAdapter.toJson(writer, value.mute)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return StringBuilder(30).append("GeneratedJsonAdapter(").append("PeerInfo").append(')').toString()
    }
}
