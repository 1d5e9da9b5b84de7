/*
 * Converts StickerDesoConvertRequest to and from a JSON object with "filename" and
 * "skip_conversion" keys through Moshi. filename is required and non-null. A JSON null for either
 * key throws unexpectedNull at once, while an absent filename throws missingProperty after the
 * whole object is read. If skip_conversion is absent, the cached synthetic constructor applies its
 * Kotlin default. toJson writes both keys in fixed order.
 */
package com.jalberio.im.component.sticker.model

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
public class StickerDesoConvertRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<StickerDesoConvertRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("filename", "skip_conversion")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "filename")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "skipConversion")

    @Volatile
    private var constructorRef: Constructor<StickerDesoConvertRequest>? = null

    public override fun fromJson(reader: JsonReader): StickerDesoConvertRequest {
        var filename: String? = null
        // Starts as false so the direct-constructor path can unwrap it; on the reflected path this
        // value is ignored while bit 1 stays set.
        var skipConversion: Boolean? = false
        reader.beginObject()
        // Each cleared bit marks a defaulted property that was present in the JSON
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // filename clears no mask bit because it has no default; its presence is checked
                // instead by the null test when the object is built.
                0 -> filename = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filename",
                        "filename", reader)
                1 -> {
                    skipConversion = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("skipConversion",
                            "skip_conversion", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -3 is -1 with only bit 1 cleared, meaning skip_conversion was read; for example
        // {"filename":"a"} leaves mask0 = -1 and goes through the reflected constructor.
        if (mask0 == -3) {
            return StickerDesoConvertRequest(
                filename = filename ?: throw Util.missingProperty("filename", "filename", reader),
                skipConversion = skipConversion!!
            )
        }
        // Missing properties fall back to their defaults through the synthetic constructor
        val localConstructor = constructorRef ?: StickerDesoConvertRequest::class.java.getDeclaredConstructor(
            String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // With bit 1 still set, the constructor discards the passed false and uses the declared
        // default of skipConversion.
        return localConstructor.newInstance(
            filename ?: throw Util.missingProperty("filename", "filename", reader),
            skipConversion,
            mask0,
            null
        )
    }

    public override fun toJson(writer: JsonWriter, value: StickerDesoConvertRequest?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("filename")
        stringAdapter.toJson(writer, value.filename)
        writer.name("skip_conversion")
        booleanAdapter.toJson(writer, value.skipConversion)
        writer.endObject()
    }

    public override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("StickerDesoConvertRequest").append(')')
    }
}
