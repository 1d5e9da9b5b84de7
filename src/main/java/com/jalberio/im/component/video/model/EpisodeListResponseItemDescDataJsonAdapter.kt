/*
 * Moshi adapter for EpisodeListResponseItemDescData that reads and writes a single name key as a
 * nullable string.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EpisodeListResponseItemDescDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeListResponseItemDescData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): EpisodeListResponseItemDescData {
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Any key other than name is skipped together with its value, so extra fields
                    // in a descriptions object are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // An object with no name key, or with name set to null, gives name = null.
        return EpisodeListResponseItemDescData(name = name)
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeListResponseItemDescData?) {
        // Writing a null object throws. Callers that may pass null need the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EpisodeListResponseItemDescData)"
}
