/*
 * Converts ContactGreeting to and from JSON with Moshi. fromJson matches keys by their index in
 * the options table and keeps each value in a local. For each key it sees, it clears one bit of a
 * mask. The mask then selects either the plain constructor or Kotlin's synthetic defaults
 * constructor, whose reflective lookup is cached in constructorRef. toJson delegates to
 * writeContactGreeting, which writes the ten JSON keys in a fixed order and never the transient
 * fields.
 */
package com.jalberio.im.component.connections.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContactGreetingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContactGreeting>() {
    /**
     * The position of each name is the index selectName returns, so the when branches 0 to 9 in
     * fromJson must follow this order; transient fields have no entry.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("peer", "uid", "name",
        "display_name", "gender", "gender_local", "location", "location_local", "relationship",
        "peer_info")

    /**
     * Adapters are shared by type: stringAdapter reads uid and name, nullableStringAdapter the
     * three optional strings, nullableIntAdapter gender, location and relationship.
     */
    private val peerAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "peer")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "uid")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "displayName")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "gender")

    private val peerInfoAdapter: JsonAdapter<PeerInfo?> =
        moshi.adapter(PeerInfo::class.java, emptySet(), "peerInfo")

    @Volatile
    private var constructorRef: Constructor<ContactGreeting>? = null

    /**
     * Capacity 37 is the exact length of GeneratedJsonAdapter(ContactGreeting): 21 + 15 + 1
     * characters.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ContactGreeting").append(')')
    }

    override fun fromJson(reader: JsonReader): ContactGreeting {
        // Starts at 0, but if the key is absent bit 0 stays set and the defaults constructor
        // ignores this value in favour of the declared -1.
        var peer: Int? = 0
        var uid: String? = null
        var displayName: String? = null
        var gender: Int? = null
        var genderLocal: String? = null
        var location: Int? = null
        var locationLocal: String? = null
        var relationship: Int? = null
        var peerInfo: PeerInfo? = null
        var name: String? = null

        // All bits start set; bits 0 to 9 are cleared as the matching key is read, and bits 10 to
        // 14 stay set so the five transient fields take their declared defaults.
        var mask1 = -1

        reader.beginObject()

        // If a key appears twice, the later value overwrites the local and the bit is simply
        // cleared again.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    peer = peerAdapter.fromJson(reader)
                    if (peer == null) {
                        // A JSON null for a non-nullable property fails with a JsonDataException
                        // naming the property and the reader path.
                        throw Util.unexpectedNull("peer", "peer", reader)
                    } else {
                        // Clears bit 0 to mark peer as present.
                        mask1 = mask1 and 0xFFFFFFFE.toInt()
                    }
                }
                1 -> {
                    uid = this.stringAdapter.fromJson(reader)
                    if (uid == null) {
                        throw Util.unexpectedNull("uid", "uid", reader)
                    } else {
                        mask1 = mask1 and 0xFFFFFFFD.toInt() // Clears the second bit to mark "uid" as not missing
                    }
                }
                2 -> {
                    name = this.stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    } else {
                        mask1 = mask1 and 0xFFFFFFFB.toInt() // Clears the number 3 bit to mark "name" as not missing
                    }
                }
                3 -> {
                    // An explicit JSON null still clears the bit, so "display_name": null yields
                    // null rather than the default "".
                    displayName = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFF7.toInt() // Clears the number 4 bit to mark "displayName" as not missing
                }
                4 -> {
                    gender = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFEF.toInt() // Clears the number 5 bit to mark "gender" as not missing
                }
                5 -> {
                    genderLocal = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFDF.toInt() // Clears the number 6 bit to mark "genderLocal" as not missing
                }
                6 -> {
                    location = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFBF.toInt() // Clears the number 7 bit to mark "location" as not missing
                }
                7 -> {
                    locationLocal = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFF7F.toInt() // Clears the number 8 bit to mark "locationLocal" as not missing
                }
                8 -> {
                    relationship = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFEFF.toInt() // Clears the number 9 bit to mark "relationship" as not missing
                }
                9 -> {
                    peerInfo = this.peerInfoAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFDFF.toInt() // Clears the number 10 bit to mark "peerInfo" as not missing
                }
            }
        }

        reader.endObject()

        // 0xFFFFFC00 means bits 0 to 9 are all clear, so all ten keys were seen and the !! on
        // peer, uid and name cannot fail, since nulls there already threw. For example, a body
        // missing only gender leaves 0xFFFFFC10 and takes the else branch, with gender defaulted
        // to -1.
        if (mask1 == 0xFFFFFC00.toInt()) {
            // All JSON properties are present
            return ContactGreeting(
                peer = peer!!,
                uid = uid!!,
                name = name!!,
                displayName = displayName,
                gender = gender,
                genderLocal = genderLocal,
                location = location,
                locationLocal = locationLocal,
                relationship = relationship,
                peerInfo = peerInfo
            )
        } else {
            // Use the synthetic defaults constructor if any property is missing
            val commonItemLocalConstructor =
                constructorRef ?: ContactGreeting::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Integer::class.java,
                    String::class.java,
                    Integer::class.java,
                    String::class.java,
                    Integer::class.java,
                    PeerInfo::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    // The parameter list mirrors the fifteen declared properties, using primitives
                    // for peer, header and checked and boxed Integer for the nullable Ints. It is
                    // followed by the int mask and the marker Kotlin appends to defaults
                    // constructors. Caching the result lets later calls skip
                    // getDeclaredConstructor.
                    constructorRef = it
                }

            // The null and false arguments only fill the transient slots because every position
            // needs a value; their set mask bits make the constructor use the declared defaults,
            // and the final null is the marker argument.
            return commonItemLocalConstructor.newInstance(
                peer,
                uid,
                name,
                displayName,
                gender,
                genderLocal,
                location,
                locationLocal,
                relationship,
                peerInfo,
                null,
                null,
                false,
                false,
                null,
                mask1,
                null
            )
        }
    }

    /**
     * Writes all ten keys in the same order as options and leaves out firstLetter, alphabet,
     * header, checked and avatarCachePath, so those do not round-trip. A null value throws here;
     * Moshi's nullSafe() wrapper handles null before this method runs.
     */
    fun writeContactGreeting(writer: JsonWriter, value_: ContactGreeting?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("peer")
        peerAdapter.toJson(writer, value_.peer)
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("display_name")
        // Nullable properties are written as JSON null; whether the name is kept then depends on
        // the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("gender")
        nullableIntAdapter.toJson(writer, value_.gender)
        writer.name("gender_local")
        nullableStringAdapter.toJson(writer, value_.genderLocal)
        writer.name("location")
        nullableIntAdapter.toJson(writer, value_.location)
        writer.name("location_local")
        nullableStringAdapter.toJson(writer, value_.locationLocal)
        writer.name("relationship")
        nullableIntAdapter.toJson(writer, value_.relationship)
        writer.name("peer_info")
        peerInfoAdapter.toJson(writer, value_.peerInfo)
        writer.endObject()
    }

    /**
     * Only forwards, so the null check and key order live in writeContactGreeting.
     */
    override fun toJson(writer: JsonWriter, value_: ContactGreeting?) {
        writeContactGreeting(writer, value_)
    }
}
