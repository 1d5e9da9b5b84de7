/*
 * Moshi adapter for EpisodeListRequestBody, which has three optional fields. fromJson matches keys
 * through the options table and decodes each with its own nullable adapter. It clears bits 0, 1
 * and 2 of mask0 as force_refresh, data_host and episodes are seen. A mask of -8 means every key
 * was present, and the primary constructor runs. Any other mask goes to the cached
 * default-argument constructor, which fills missing fields from their declared defaults. toJson
 * writes all three keys in declaration order.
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
class EpisodeListRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeListRequestBody>() {
    /**
     * Indices 0, 1 and 2 returned by selectName follow this key order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("force_refresh", "data_host", "episodes")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "forceFresh")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "dataHost")
    private val nullableEpisodeResourceDataAdapter: JsonAdapter<EpisodeResourceData?> =
        moshi.adapter(EpisodeResourceData::class.java, emptySet(), "episodes")

    @Volatile
    private var constructorRef: Constructor<EpisodeListRequestBody>? = null

    override fun fromJson(reader: JsonReader): EpisodeListRequestBody {
        // Starts null rather than false: if force_refresh is absent, the default false comes from
        // the constructor, while an explicit JSON null stays null.
        var forceFresh: Boolean? = null
        var dataHost: String? = null
        var episodes: EpisodeResourceData? = null
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    forceFresh = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and -2
                }

                1 -> {
                    dataHost = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }

                2 -> {
                    episodes = nullableEpisodeResourceDataAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
            }
        }
        reader.endObject()

        // Example: a body with only data_host gives -1 and -3 = -3, so bits 0 and 2 stay set;
        // forceFresh becomes false and episodes becomes null.
        if (mask0 == -8) {
            return EpisodeListRequestBody(
                forceFresh = forceFresh,
                dataHost = dataHost,
                episodes = episodes,
            )
        }

        var constructor = constructorRef
        if (constructor == null) {
            // The parameter types must match the Kotlin declaration order, followed by the int
            // mask and the marker, or getDeclaredConstructor throws NoSuchMethodException.
            constructor = EpisodeListRequestBody::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                String::class.java,
                EpisodeResourceData::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = constructor
        }
        return constructor.newInstance(forceFresh, dataHost, episodes, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeListRequestBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }

        writer.beginObject()
        writer.name("force_refresh")
        // Whether a null value is written or its name dropped depends on the writer's
        // serializeNulls setting.
        nullableBooleanAdapter.toJson(writer, value_.forceFresh)
        writer.name("data_host")
        nullableStringAdapter.toJson(writer, value_.dataHost)
        writer.name("episodes")
        nullableEpisodeResourceDataAdapter.toJson(writer, value_.episodes)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EpisodeListRequestBody)"
    }
}
