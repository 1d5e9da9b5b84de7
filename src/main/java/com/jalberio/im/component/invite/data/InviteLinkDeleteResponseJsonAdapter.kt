/*
 * Reads and writes InviteLinkDeleteResponse with Moshi, matching only the result name and skipping
 * every other key. fromJson records in a bit mask whether result was read and picks a constructor
 * from that; toJson always writes result and rejects a null value.
 */
package com.jalberio.im.component.invite.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InviteLinkDeleteResponseJsonAdapter(moshi: Moshi) : JsonAdapter<InviteLinkDeleteResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "result")

    @Volatile
    private var constructorRef: Constructor<InviteLinkDeleteResponse>? = null

    override fun fromJson(reader: JsonReader): InviteLinkDeleteResponse {
        var result: Boolean = false
        // Every bit set means every parameter takes its default, and clearing bit 0 (giving -2)
        // marks result as read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for result is an error, not a fallback to the default.
                    result = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("result", "result", reader)
                    mask0 = -2
                }
            }
        }
        reader.endObject()
        // Example: {"result":true} leaves mask0 at -2 and uses the plain constructor, while {}
        // keeps -1 and takes the default path.
        if (mask0 == -2) {
            return InviteLinkDeleteResponse(
                    result = result
            )
        }
        // "result" was absent: use the default-arguments constructor so the declared default applies
        val localConstructor: Constructor<InviteLinkDeleteResponse> = this.constructorRef
            ?: InviteLinkDeleteResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter, and the constructor found is kept in the
        // volatile field so later calls reuse it.
        return localConstructor.newInstance(result, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: InviteLinkDeleteResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        booleanAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(")
        append("InviteLinkDeleteResponse")
        append(')')
    }
}
