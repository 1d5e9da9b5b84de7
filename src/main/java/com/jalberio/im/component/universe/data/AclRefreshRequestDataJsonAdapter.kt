/*
 * Converts AclRefreshRequestData to and from JSON for Moshi. fromJson walks the object key by key,
 * reads matched keys into locals through the Int and String adapters, and records which keys
 * appeared in a bit mask. That mask then picks between the plain constructor and a reflectively
 * found defaults constructor that is cached across calls. toJson writes the five fields in a fixed
 * order under the same names that options matches.
 */
package com.jalberio.im.component.universe.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class AclRefreshRequestDataJsonAdapter(moshi: Moshi) : JsonAdapter<AclRefreshRequestData>() {
    /**
     * The position of each name is the case number selectName returns in fromJson, so reordering
     * these strings would route values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "greeting", "addr", "link", "aclblob")

    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "communityId")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "greeting")

    @Volatile
    private var constructorRef: Constructor<AclRefreshRequestData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AclRefreshRequestData)"

    override fun fromJson(reader: JsonReader): AclRefreshRequestData {
        var communityId: Int? = null
        var greeting: String? = null
        var addr: String? = null
        var link: String? = null
        var aclblob: String? = null

        reader.beginObject()
        // Starts with all 32 bits set, and each recognized key clears its own bit (id is bit 0
        // through aclblob at bit 4), so a low bit still set means that key never appeared.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed and dropped so the reader moves on to the next
                    // name; a repeated known key simply overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    communityId = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    greeting = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    addr = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    link = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    aclblob = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFE0 is -1 with the low five bits cleared, meaning every key was present. For
        // example, JSON with only "id" and "link" clears bits 0 and 3, giving 0xFFFFFFF6, so the
        // else branch runs.
        return if (mask0 == 0xFFFFFFE0.toInt()) {
            AclRefreshRequestData(communityId, greeting, addr, link, aclblob)
        } else {
            // Some fields were absent: let the defaults constructor fill them in
            val localConstructorRef = constructorRef ?: AclRefreshRequestData::class.java.getDeclaredConstructor(
                Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The Kotlin defaults constructor treats each bit still set in mask0 as "use the
            // declared default" for that parameter; the trailing null fills the marker parameter.
            localConstructorRef.newInstance(communityId, greeting, addr, link, aclblob, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: AclRefreshRequestData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }

        writer.beginObject()
        writer.name("id")
        integerAdapter.toJson(writer, value.communityId)
        writer.name("greeting")
        stringAdapter.toJson(writer, value.greeting)
        writer.name("addr")
        stringAdapter.toJson(writer, value.addr)
        writer.name("link")
        stringAdapter.toJson(writer, value.link)
        writer.name("aclblob")
        stringAdapter.toJson(writer, value.aclblob)
        writer.endObject()
    }
}
