/*
 * Moshi adapter that reads and writes EpisodeListResponseData. It maps the JSON key res_code to
 * the code property, and info and descriptions to properties of the same names. Reading walks the
 * object once and matches each key by its index in a fixed Options table. Writing emits the three
 * keys in the same order, and each value goes through its own nested adapter, null included.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EpisodeListResponseDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeListResponseData>() {
    /**
     * These indexes are what fromJson's branches match: 0 is res_code, 1 is info, 2 is
     * descriptions. Reordering one side without the other puts values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("res_code", "info", "descriptions")

    /**
     * The boxed Integer type lets a JSON null come back as null instead of failing as a primitive.
     * The last argument is the property name Moshi uses in error messages.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "code")
    private val nullableEpisodePostBodyAdapter: JsonAdapter<EpisodePostBody?> =
        moshi.adapter(EpisodePostBody::class.java, emptySet(), "info")
    private val nullableEpisodeListResponseItemDescDataAdapter: JsonAdapter<EpisodeListResponseItemDescData?> =
        moshi.adapter(EpisodeListResponseItemDescData::class.java, emptySet(), "descriptions")

    override fun fromJson(reader: JsonReader): EpisodeListResponseData {
        var code: Int? = null
        var info: EpisodePostBody? = null
        var descriptions: EpisodeListResponseItemDescData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName gave -1 for a key outside the table. Both its name and value are
                    // skipped, so unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                0 -> code = nullableIntAdapter.fromJson(reader)
                1 -> info = nullableEpisodePostBodyAdapter.fromJson(reader)
                2 -> descriptions = nullableEpisodeListResponseItemDescDataAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Every default is null, so an absent key and a null one give the same object.
        return EpisodeListResponseData(code = code, info = info, descriptions = descriptions)
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeListResponseData?) {
        // A null top-level value is refused here. Wrapping this adapter with nullSafe() handles
        // null before this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("res_code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.name("info")
        nullableEpisodePostBodyAdapter.toJson(writer, value_.info)
        writer.name("descriptions")
        nullableEpisodeListResponseItemDescDataAdapter.toJson(writer, value_.descriptions)
        writer.endObject()
    }

    /**
     * This string only identifies the adapter in logs and debug output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(EpisodeListResponseData)"
}
