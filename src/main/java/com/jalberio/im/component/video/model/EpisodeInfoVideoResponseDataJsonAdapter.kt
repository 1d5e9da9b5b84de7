/*
 * Converts EpisodeInfoVideoResponseData to and from JSON with Moshi. fromJson reads only the
 * custom_info key and hands its value to the nested adapter. It records in a bit mask whether that
 * key appeared, then builds the object either directly or through Kotlin's default-argument
 * constructor, which it finds by reflection and caches. toJson always writes the custom_info name,
 * followed by the nested adapter's output.
 */
package com.jalberio.im.component.video.model

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor


@StabilityInferred(parameters = 0)
class EpisodeInfoVideoResponseDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeInfoVideoResponseData>() {
    /**
     * selectName returns 0 for custom_info and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("custom_info")

    private val nullableEpisodeInfoVideoDetailResponseDataAdapter:
            JsonAdapter<EpisodeInfoVideoDetailResponseData?> =
        moshi.adapter(EpisodeInfoVideoDetailResponseData::class.java, emptySet(), "customInfo")

    @Volatile
    private var constructorRef: Constructor<EpisodeInfoVideoResponseData>? = null

    override fun fromJson(reader: JsonReader): EpisodeInfoVideoResponseData {
        var customInfo: EpisodeInfoVideoDetailResponseData? = null
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    customInfo = nullableEpisodeInfoVideoDetailResponseDataAdapter.fromJson(reader)
                    // Clearing bit 0 marks customInfo as supplied, even when the JSON value is
                    // null.
                    mask0 = mask0 and -2
                }
            }
        }
        reader.endObject()
        if (mask0 == -2) {
            return EpisodeInfoVideoResponseData(customInfo = customInfo)
        }

        var constructor = constructorRef
        if (constructor == null) {
            // Reached when custom_info was absent: mask0 stays -1, so bit 0 tells the constructor
            // to use the default null.
            constructor = EpisodeInfoVideoResponseData::class.java.getDeclaredConstructor(
                EpisodeInfoVideoDetailResponseData::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = constructor
        }
        return constructor.newInstance(customInfo, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeInfoVideoResponseData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }

        writer.beginObject()
        writer.name("custom_info")
        nullableEpisodeInfoVideoDetailResponseDataAdapter.toJson(writer, value_.customInfo)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EpisodeInfoVideoResponseData)"
    }
}
