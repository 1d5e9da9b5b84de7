/*
 * Converts Peer objects to and from JSON objects with ten fixed keys, for use with Moshi. fromJson
 * matches each key by its position in options and reads the value with a shared Int or String
 * adapter. It also clears that key's bit in a mask. Afterwards the mask chooses between the plain
 * Peer constructor, when every key was seen, and a constructor found by reflection that fills the
 * missing fields with Peer's defaults. toJson writes the same ten keys back in the same order, and
 * the reflective constructor is looked up once and kept in constructorRef.
 */
package com.jalberio.im.component.chat.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class PeerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Peer>() {
    /**
     * The order here is the contract with fromJson: selectName returns the index of the matched
     * name. Index 0 ("peer", stored as peerId) through 9 ("group_size") must stay in step with the
     * when branches and their mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("peer", "uid", "name",
            "display_name", "gender", "gender_local", "location", "location_local", "relationship",
            "group_size")

    /**
     * A boxed Int type, so a JSON null reads as a null Int; all five numeric fields share this one
     * adapter.
     */
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "peerId")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "uid")

    /**
     * Volatile so a constructor cached by one thread is seen by others; until it is set, each call
     * that needs defaults looks it up again.
     */
    @Volatile
    private var constructorRef: Constructor<Peer>? = null

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Peer").append(')')
    }

    /**
     * A key that appears twice keeps its last value, and keys outside options are skipped together
     * with their values.
     */
    override fun fromJson(reader: JsonReader): Peer {
        var peerId: Int? = null
        var uid: String? = null
        var name: String? = null
        var displayName: String? = null
        var gender: Int? = null
        var genderLocal: String? = null
        var location: Int? = null
        var locationLocal: String? = null
        var relationship: Int? = null
        var groupSize: Int? = null
        // Starts with all bits set, and bit n is cleared when the key at options index n is read,
        // so a low bit that is still set means that field was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    peerId = intAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    uid = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    name = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    displayName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    gender = intAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    genderLocal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    location = intAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    locationLocal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    relationship = intAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    groupSize = intAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFC00 has the low ten bits clear, which happens only when all ten keys appeared, so
        // every argument is known and the direct constructor is enough. Example: JSON with only
        // "peer" and "uid" leaves mask0 at 0xFFFFFFFC, so the else branch runs.
        if (mask0 == 0xFFFFFC00.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return Peer(peerId, uid, name, displayName, gender, genderLocal, location, locationLocal, relationship, groupSize)
        } else {
            // The lookup signature is the ten field types plus an int mask and the marker, which
            // is the shape Kotlin gives the constructor that applies default values. Passing mask0
            // tells it which parameters to default.
            val localConstructor = constructorRef ?: Peer::class.java.getDeclaredConstructor(Int::class.javaObjectType , String::class.java, String::class.java, String::class.java, Int::class.javaObjectType , String::class.java, Int::class.javaObjectType , String::class.java, Int::class.javaObjectType , Int::class.javaObjectType , Int::class.javaPrimitiveType , Util.DEFAULT_CONSTRUCTOR_MARKER ).also { constructorRef = it }
            return localConstructor.newInstance(peerId, uid, name, displayName, gender, genderLocal, location, locationLocal, relationship, groupSize, mask0, null)
        }
    }

    /**
     * Writes all ten keys in options order, each through the same adapter that reads it. A null
     * Peer is rejected, so callers that need null output wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Peer?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }
        writer.beginObject()
        writer.name("peer")
        intAdapter.toJson(writer, value_.peerId)
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("display_name")
        stringAdapter.toJson(writer, value_.displayName)
        writer.name("gender")
        intAdapter.toJson(writer, value_.gender)
        writer.name("gender_local")
        stringAdapter.toJson(writer, value_.genderLocal)
        writer.name("location")
        intAdapter.toJson(writer, value_.location)
        writer.name("location_local")
        stringAdapter.toJson(writer, value_.locationLocal)
        writer.name("relationship")
        intAdapter.toJson(writer, value_.relationship)
        writer.name("group_size")
        intAdapter.toJson(writer, value_.groupSize)
        writer.endObject()
    }

}
