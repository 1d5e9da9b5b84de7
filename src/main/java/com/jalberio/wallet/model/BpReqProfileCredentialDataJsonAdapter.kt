/*
 * Converts BpReqProfileCredentialData to and from a JSON object with the single key signature.
 * fromJson reads the object and records in a bit mask whether signature appeared. It then builds
 * the instance with the plain constructor, or with Kotlin's defaults constructor, which is looked
 * up once and cached in constructorRef. toJson writes the signature key through the same String
 * adapter used for reading.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BpReqProfileCredentialDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BpReqProfileCredentialData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("signature")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "signature")

    // Cached constructor that applies the default values of absent properties
    @Volatile
    private var constructorRef: Constructor<BpReqProfileCredentialData>? = null

    override fun fromJson(reader: JsonReader): BpReqProfileCredentialData {
        var signature: String? = null
        // One bit per property, cleared once the property was read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    signature = stringAdapter.fromJson(reader)
                    // With only one property, the mask is set straight to -1 with bit 0 cleared.
                    // An explicit JSON null still counts as read, so {"signature":null} yields a
                    // null signature rather than the default empty string.
                    mask0 = -2
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == -2) {
            return BpReqProfileCredentialData(
                signature = signature
            )
        }
        val localConstructor: Constructor<BpReqProfileCredentialData> = this.constructorRef
            ?: BpReqProfileCredentialData::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // This is reached only when signature was absent. Mask -1 keeps bit 0 set, so the defaults
        // constructor fills in the declared default, and the trailing null fills the marker
        // parameter.
        return localConstructor.newInstance(signature, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: BpReqProfileCredentialData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("signature")
        stringAdapter.toJson(writer, value.signature)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BpReqProfileCredentialData)"
}
