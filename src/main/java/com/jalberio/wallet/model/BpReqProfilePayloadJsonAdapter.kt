/*
 * Converts BpReqProfilePayload to and from JSON with the keys avatar, name and userid, all handled
 * by one nullable String adapter. fromJson marks each key it sees by clearing its bit in mask0. It
 * builds the payload with the plain constructor when all three keys were present, and with a
 * cached defaults constructor otherwise. toJson writes the three keys in declaration order.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BpReqProfilePayloadJsonAdapter(moshi: Moshi) : JsonAdapter<BpReqProfilePayload>() {
    private val options: JsonReader.Options = JsonReader.Options.of("avatar", "name", "userid")

    /**
     * One adapter serves all three properties, since they share the type String?.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "avatar")

    // Cached constructor that applies the default values of absent properties
    @Volatile
    private var constructorRef: Constructor<BpReqProfilePayload>? = null

    override fun fromJson(reader: JsonReader): BpReqProfilePayload {
        var avatar: String? = null
        var name: String? = null
        var userid: String? = null
        // One bit per property, cleared once the property was read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    avatar = stringAdapter.fromJson(reader)
                    // An explicit null still clears the bit, so the property ends up null rather
                    // than taking its empty-string default.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    userid = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 0, 1 and 2 cleared, meaning all three keys were present.
        if (mask0 == -8) {
            return BpReqProfilePayload(
                avatar = avatar,
                name = name,
                userid = userid
            )
        }
        val localConstructor: Constructor<BpReqProfilePayload> = this.constructorRef
            ?: BpReqProfilePayload::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: {"name":"a"} leaves mask -3, so avatar and userid get their empty-string
        // defaults while name is a. An empty object keeps mask -1, and all three defaults apply.
        return localConstructor.newInstance(avatar, name, userid, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: BpReqProfilePayload?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("avatar")
        stringAdapter.toJson(writer, value.avatar)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("userid")
        stringAdapter.toJson(writer, value.userid)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BpReqProfilePayload)"
}
