/*
 * Converts BpReqProfileCredential to and from JSON with the keys type and data. The data value is
 * handed to the adapter that Moshi supplies for BpReqProfileCredentialData. fromJson clears one
 * mask bit per key it sees and rejects a null type. It then chooses between the plain constructor
 * and a cached defaults constructor. toJson writes both keys in a fixed order, whatever order they
 * had on input.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BpReqProfileCredentialJsonAdapter(moshi: Moshi) : JsonAdapter<BpReqProfileCredential>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")
    private val dataAdapter: JsonAdapter<BpReqProfileCredentialData?> =
        moshi.adapter(BpReqProfileCredentialData::class.java, emptySet(), "data")

    // Cached constructor that applies the default values of absent properties
    @Volatile
    private var constructorRef: Constructor<BpReqProfileCredential>? = null

    override fun fromJson(reader: JsonReader): BpReqProfileCredential {
        var type: String? = null
        var data: BpReqProfileCredentialData? = null
        // One bit per property, cleared once the property was read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index of the key in options, or -1 for a name that is not
            // listed. A repeated key is read again, and its last value wins.
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        // type is non-null in the data class, so an explicit null is rejected here
                        // instead of falling back to the empty-string default.
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    data = dataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 means bits 0 and 1 are both cleared, so every property came from JSON and the plain
        // constructor can be used. The cast holds because a null type has already thrown.
        if (mask0 == -4) {
            return BpReqProfileCredential(
                type = type as String,
                data = data
            )
        }
        val localConstructor: Constructor<BpReqProfileCredential> = this.constructorRef
            ?: BpReqProfileCredential::class.java.getDeclaredConstructor(String::class.java,
                BpReqProfileCredentialData::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: {"type":"x"} leaves mask -2, so bit 1 is still set; data takes its default of
        // null while type stays x.
        return localConstructor.newInstance(type, data, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: BpReqProfileCredential?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BpReqProfileCredential)"
}
