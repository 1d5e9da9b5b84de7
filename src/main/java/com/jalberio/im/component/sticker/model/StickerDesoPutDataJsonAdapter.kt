/*
 * Reads and writes StickerDesoPutData as a JSON object with a required "sticker" field and passes
 * the nested object to the StickerQueryStickerInfo adapter from Moshi. Unknown fields are skipped.
 * An explicit null throws at once, and an absent field throws after the object is closed. toJson
 * rejects a null value unless the adapter is wrapped with nullSafe.
 */
package com.jalberio.im.component.sticker.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

class StickerDesoPutDataJsonAdapter(moshi: Moshi) : JsonAdapter<StickerDesoPutData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("sticker")

    private val stickerQueryStickerInfoAdapter: JsonAdapter<StickerQueryStickerInfo> =
        moshi.adapter(StickerQueryStickerInfo::class.java, emptySet(), "sticker")

    override fun fromJson(reader: JsonReader): StickerDesoPutData {
        var sticker: StickerQueryStickerInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null fails immediately with the reader's path, instead of being
                    // treated like a missing field.
                    sticker = stickerQueryStickerInfoAdapter.fromJson(reader) ?: throw
                            unexpectedNull("sticker", "sticker", reader)
                }
            }
        }
        reader.endObject()
        // If "sticker" never appeared the variable is still null and missingProperty is thrown; a
        // repeated key keeps its last value.
        return StickerDesoPutData(
            sticker = sticker ?: throw missingProperty("sticker", "sticker", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StickerDesoPutData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sticker")
        stickerQueryStickerInfoAdapter.toJson(writer, value_.sticker)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("StickerDesoPutData").append(')')
    }
}
