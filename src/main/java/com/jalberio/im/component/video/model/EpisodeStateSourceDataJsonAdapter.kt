/*
 * Converts EpisodeStateSourceData to and from a JSON object with the keys cdn, gdp and external.
 * Reading walks each name in the object and matches it against a prebuilt option table. Matched
 * values are decoded through one shared string adapter, and other names are skipped. Writing emits
 * the three keys in a fixed order through the same adapter.
 */
package com.jalberio.im.component.video.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi JsonAdapter for [EpisodeStateSourceData].
 */
@StabilityInferred(parameters = 0)
class EpisodeStateSourceDataJsonAdapter(moshi: Moshi) : JsonAdapter<EpisodeStateSourceData>() {

    /**
     * selectName returns the position of a name in this table, so 0, 1 and 2 map to cdn, gdp and
     * external; reordering the keys means reordering the when branches too.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("cdn", "gdp", "external")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "cdn")

    override fun fromJson(reader: JsonReader): EpisodeStateSourceData {
        var cdn: String? = null
        var gdp: String? = null
        var external: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A missing key leaves its local at null, and a repeated key overwrites the earlier
            // value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> cdn = nullableStringAdapter.fromJson(reader)
                1 -> gdp = nullableStringAdapter.fromJson(reader)
                2 -> external = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // When selectName returns -1, no option matched; the name and its value are
                    // both skipped so the reader stays positioned on the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EpisodeStateSourceData(cdn, gdp, external)
    }

    override fun toJson(writer: JsonWriter, value: EpisodeStateSourceData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cdn")
        nullableStringAdapter.toJson(writer, value.cdn)
        writer.name("gdp")
        nullableStringAdapter.toJson(writer, value.gdp)
        writer.name("external")
        nullableStringAdapter.toJson(writer, value.external)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EpisodeStateSourceData)"
}
