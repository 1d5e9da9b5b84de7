/*
 * Converts StickerQueryStickerResponse to and from a JSON object with keys "data" and "error",
 * handing each value to an adapter taken from the Moshi instance given at construction. fromJson
 * walks the object once, records in a bitmask which keys arrived, then builds the response either
 * directly or through a cached reflective constructor that fills in defaults. toJson writes both
 * keys in a fixed order.
 */
package com.jalberio.im.component.sticker.model

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import kotlin.jvm.internal.DefaultConstructorMarker

import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class StickerQueryStickerResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StickerQueryStickerResponse>() {
    /**
     * The indexes of these names, 0 and 1, are the branches matched in fromJson, so reordering one
     * means reordering the other.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val nullableStickerQueryStickerInfoAdapter:
        JsonAdapter<StickerQueryStickerInfo?> =
        moshi.adapter(StickerQueryStickerInfo::class.java, emptySet(), "data")

    private val nullableCommonDesoErrorInfoAdapter:
        JsonAdapter<CommonDesoErrorInfo?> =
        moshi.adapter(CommonDesoErrorInfo::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<StickerQueryStickerResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StickerQueryStickerResponse)"

    override fun fromJson(reader: JsonReader): StickerQueryStickerResponse {
        reader.beginObject()
        var data: StickerQueryStickerInfo? = null
        var error: CommonDesoErrorInfo? = null
        // All bits start set. Bit 0 is cleared when "data" is read and bit 1 when "error" is read,
        // even if the JSON value is null. A repeated key overwrites the earlier value.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = nullableStickerQueryStickerInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    error = nullableCommonDesoErrorInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing both bits gives 3.inv(), so every property was present and the primary
        // constructor is enough. With only "data" present, mask0 is -2 and bit 1 is still set, so
        // error must take its default.
        return if (mask0 == 3.inv()) {
            StickerQueryStickerResponse(data, error)
        } else {
            // The Kotlin default-arguments constructor replaces each parameter whose mask bit is
            // set with its default. constructorRef is volatile so a constructor cached by one
            // thread is seen by others.
            val localConstructor: Constructor<StickerQueryStickerResponse> = this.constructorRef ?:
            StickerQueryStickerResponse::class.java.getDeclaredConstructor(StickerQueryStickerInfo::class.java,
                CommonDesoErrorInfo::class.java, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java).also { this.constructorRef = it }
            localConstructor.newInstance(data, error, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: StickerQueryStickerResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableStickerQueryStickerInfoAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableCommonDesoErrorInfoAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
