/*
 * Moshi adapter that maps AclRefreshResponseResult to the JSON keys "is_banned" and
 * "updated_aclblob". fromJson reads the object once, ignores unknown keys and records in a bit
 * mask which of the two keys appeared. When either key is missing, it builds the object through a
 * cached reflective constructor that applies the declared defaults. toJson writes both names in a
 * fixed order.
 */
package com.jalberio.im.component.universe.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class AclRefreshResponseResultJsonAdapter(moshi: Moshi) : JsonAdapter<AclRefreshResponseResult>() {
    /**
     * Positions here must match the case numbers in fromJson: 0 is banned and 1 is aclblob.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("is_banned", "updated_aclblob")

    private val bannedAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "banned")

    private val aclblobAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "aclblob")

    @Volatile
    private var constructorRef: Constructor<AclRefreshResponseResult>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AclRefreshResponseResult)"

    override fun fromJson(reader: JsonReader): AclRefreshResponseResult {
        var banned: Boolean? = null
        var aclblob: String? = null

        reader.beginObject()
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here still clears the bit, so an explicit null counts as present
                    // and the primary constructor can be used.
                    banned = bannedAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    aclblob = aclblobAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()

        // Example: {"is_banned":true} clears only bit 0, leaving 0xFFFFFFFD, so the defaults
        // constructor is used and aclblob stays null.
        return if (mask0 == 0xFFFFFFFC.toInt()) {
            AclRefreshResponseResult(banned, aclblob)
        } else {
            // Some fields were absent: let the defaults constructor fill them in
            val localConstructorRef = constructorRef ?: AclRefreshResponseResult::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            localConstructorRef.newInstance(banned, aclblob, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: AclRefreshResponseResult?) {
        // Null values are rejected here; callers that want null output need the nullSafe wrapper
        // named in the message.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }

        writer.beginObject()
        writer.name("is_banned")
        bannedAdapter.toJson(writer, value.banned)
        writer.name("updated_aclblob")
        aclblobAdapter.toJson(writer, value.aclblob)
        writer.endObject()
    }
}
