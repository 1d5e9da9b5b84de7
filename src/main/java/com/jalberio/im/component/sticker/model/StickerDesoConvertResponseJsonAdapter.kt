/*
 * Maps StickerDesoConvertResponse to and from a JSON object with "data" and "error" keys through
 * Moshi. Each nested object is delegated to the adapters Moshi supplies for
 * StickerDesoConvertResult and CommonDesoErrorInfo. Both keys are optional and accept null, and
 * unknown keys are skipped. fromJson tracks seen keys in a bit mask. When a key is missing, it
 * builds the object through a synthetic default-argument constructor that is looked up once and
 * cached.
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
public class StickerDesoConvertResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<StickerDesoConvertResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    /**
     * These nested adapters are resolved from Moshi when this adapter is constructed, not on each
     * read.
     */
    private val nullableStickerDesoConvertResultAdapter: JsonAdapter<StickerDesoConvertResult?> =
        moshi.adapter(StickerDesoConvertResult::class.java, emptySet(), "data")

    private val nullableCommonDesoErrorInfoAdapter: JsonAdapter<CommonDesoErrorInfo?> =
        moshi.adapter(CommonDesoErrorInfo::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<StickerDesoConvertResponse>? = null

    public override fun fromJson(reader: JsonReader): StickerDesoConvertResponse {
        reader.beginObject()
        var data: StickerDesoConvertResult? = null
        var error: CommonDesoErrorInfo? = null
        // Each cleared bit marks a property that was present in the JSON
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = nullableStickerDesoConvertResultAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    error = nullableCommonDesoErrorInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 means bits 0 and 1 were both cleared; a body like {"error":{"code":1}} leaves mask0 =
        // -2 and uses the reflected constructor.
        if (mask0 == -4) {
            return StickerDesoConvertResponse(data = data, error = error)
        }
        // Missing properties fall back to their defaults through the synthetic constructor
        val localConstructor = constructorRef ?: StickerDesoConvertResponse::class.java.getDeclaredConstructor(
            StickerDesoConvertResult::class.java, CommonDesoErrorInfo::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Passing mask0 lets the constructor default whichever of data and error was absent, while
        // present ones keep their parsed value, null included.
        return localConstructor.newInstance(data, error, mask0, null)
    }

    public override fun toJson(writer: JsonWriter, value: StickerDesoConvertResponse?) {
        // Only a non-null value can be written; a nullable caller must wrap this adapter with
        // nullSafe, as the message says.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("data")
        nullableStickerDesoConvertResultAdapter.toJson(writer, value.data)
        writer.name("error")
        nullableCommonDesoErrorInfoAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    public override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("StickerDesoConvertResponse").append(')')
    }
}
