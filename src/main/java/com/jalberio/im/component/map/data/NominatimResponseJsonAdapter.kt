/*
 * Reads and writes NominatimResponse JSON with Moshi, handling only the "features" key. While
 * reading, a bit mask records whether that key appeared. That choice decides between the primary
 * constructor and the reflective defaults constructor. The reflective constructor is looked up
 * once and then reused. Writing rejects a null value and always emits the key, even when the list
 * is null.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class NominatimResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<NominatimResponse>() {
    /**
     * Any name outside this one-entry table makes selectName return -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("features")

    private val featuresAdapter: JsonAdapter<List<NominFeatures>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                NominFeatures::class.java,
            ),
            emptySet(), "features",
        )

    override fun fromJson(reader: JsonReader): NominatimResponse {
        var features: List<NominFeatures>? = null
        // A set bit 0 means features still needs its default value; -1 starts with every bit set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    features = this.featuresAdapter.fromJson(reader)
                    // Clearing bit 0 turns -1 into -2, even when the JSON value was null.
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown keys are consumed name and value together, so the reader stays in
                    // step.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means the only defaultable property was supplied, so the plain constructor is enough.
        return if (mask0 == -2) {
            NominatimResponse(
                features = features,
            )
        } else {
            // Falls back to the synthetic defaults constructor when "features" was absent
            var constructorRef = constructorRef
            if (constructorRef == null) {
                constructorRef =
                    NominatimResponse::class.java.getDeclaredConstructor(
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        DefaultConstructorMarker::class.java,
                    ).also { this.constructorRef = it }
            }
            // The mask tells this constructor which arguments to replace with their declared
            // defaults; the trailing null fills the marker parameter.
            constructorRef.newInstance(
                features,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: NominatimResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("features")
        featuresAdapter.toJson(writer, value_.features)
        writer.endObject()
    }

    /**
     * Volatile makes a constructor cached by one thread visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<NominatimResponse>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(NominatimResponse)"
    }
}
