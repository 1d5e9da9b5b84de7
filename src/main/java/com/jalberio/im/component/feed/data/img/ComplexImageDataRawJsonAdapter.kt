/*
 * Reads and writes ComplexImageDataRaw by hand with no required keys, so any subset of anim, h, w
 * and idx parses. Values read from JSON go straight to the constructor. toJson writes all four
 * keys in the order that options lists them.
 */
package com.jalberio.im.component.feed.data.img

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi JsonAdapter for ComplexImageDataRaw
 */
class ComplexImageDataRawJsonAdapter(moshi: Moshi) : JsonAdapter<ComplexImageDataRaw>() {
    private val options: JsonReader.Options = JsonReader.Options.of("anim", "h", "w", "idx")

    private val isGifAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isGif")

    // Shared by "h", "w" and "idx"
    private val indexAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "height")


    override fun fromJson(reader: JsonReader): ComplexImageDataRaw {
        // These start values match the constructor defaults, so an absent key yields false, null,
        // null or 0. An explicit JSON null yields null through the boxed adapters.
        var isGif: Boolean? = false
        var height: Int? = null
        var width: Int? = null
        var index: Int? = 0

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> isGif = isGifAdapter.fromJson(reader)
                1 -> height = indexAdapter.fromJson(reader)
                2 -> width = indexAdapter.fromJson(reader)
                // Height, width and index share one Int adapter because they have the same type.
                3 -> index = indexAdapter.fromJson(reader)

                -1 -> {
                    // Both the name and the value of an unknown key are skipped so that reading
                    // stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ComplexImageDataRaw(
            isGif, height, width, index
        )
    }

    /**
     * A null value_ throws and points the caller to nullSafe().
     */
    override fun toJson(writer_: JsonWriter, value_: ComplexImageDataRaw?) {
        value_?.let {
            writer_.beginObject()

            writer_.name("anim")
            isGifAdapter.toJson(writer_, it.isGif)

            writer_.name("h")
            indexAdapter.toJson(writer_, it.height)

            writer_.name("w")
            indexAdapter.toJson(writer_, it.width)

            writer_.name("idx")
            indexAdapter.toJson(writer_, it.index)
            writer_.endObject()
        } ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("ComplexImageDataRaw").append(')')
    }
}
