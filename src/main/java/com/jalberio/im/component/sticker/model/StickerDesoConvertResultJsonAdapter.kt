/*
 * Converts a JSON object with an "id" field to and from StickerDesoConvertResult using Moshi.
 * fromJson records in a bitmask whether "id" appeared. If it did, the constructor is called
 * directly; if not, the Kotlin defaults constructor is called reflectively so the declared default
 * applies. toJson always writes "id", even when it is null.
 */
package com.jalberio.im.component.sticker.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor

class StickerDesoConvertResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<StickerDesoConvertResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "stickerId")

    @Volatile
    private var constructorRef: Constructor<StickerDesoConvertResult>? = null

    override fun fromJson(reader: JsonReader): StickerDesoConvertResult {
        var stickerId: String? = null
        // Bit 0 set means stickerId has not been seen; starting from -1 and clearing bit 0 leaves
        // 0xfffffffe, the all-read value tested below.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    stickerId = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still counts as supplied, so stickerId becomes null
                    // instead of taking its default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // Every property was read, so the primary constructor can be used directly
        if (mask0 == 0xfffffffe.toInt()) {
            return StickerDesoConvertResult(
                stickerId = stickerId
            )
        }
        // The reflective lookup result is cached in the volatile field, so later calls skip
        // getDeclaredConstructor.
        val localConstructor = constructorRef ?:
                StickerDesoConvertResult::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also{
                    constructorRef = it }
        // Here mask0 is still -1, so the defaults constructor fills stickerId with its default;
        // the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            stickerId,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: StickerDesoConvertResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.stickerId)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("StickerDesoConvertResult").append(')')
    }
}
