/*
 * Reads and writes EpisodeSubtitleData as a JSON object with the keys label, endpoint and
 * endpoint_srt. fromJson collects matched keys into locals and skips any other name together with
 * its value. It then builds the object, leaving the other fields at their defaults (url null,
 * isChecked false and so on). toJson writes the three keys in a fixed order through one shared
 * string adapter and rejects a null value.
 */
package com.jalberio.im.component.video.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi JsonAdapter for [EpisodeSubtitleData]. The @Transient fields are not
 * part of the JSON wire format and are never read or written.
 */
@StabilityInferred(parameters = 0)
class EpisodeSubtitleDataJsonAdapter(moshi: Moshi) : JsonAdapter<EpisodeSubtitleData>() {

    /**
     * selectName returns the position in this list, so 0, 1 and 2 correspond to the branches
     * below; the keys and the branches must stay in step.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("label", "endpoint", "endpoint_srt")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "label")

    override fun fromJson(reader: JsonReader): EpisodeSubtitleData {
        var label: String? = null
        var endpoint: String? = null
        var endpointSrt: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key absent from the input keeps its null, and a repeated key is overwritten,
                // so the last value wins.
                0 -> label = nullableStringAdapter.fromJson(reader)
                1 -> endpoint = nullableStringAdapter.fromJson(reader)
                2 -> endpointSrt = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown names are skipped along with their values, so input with extra
                    // fields still parses.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EpisodeSubtitleData(label, endpoint, endpointSrt)
    }

    override fun toJson(writer: JsonWriter, value: EpisodeSubtitleData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("endpoint")
        nullableStringAdapter.toJson(writer, value.endpoint)
        writer.name("endpoint_srt")
        nullableStringAdapter.toJson(writer, value.endpoint_srt)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EpisodeSubtitleData)"
}
