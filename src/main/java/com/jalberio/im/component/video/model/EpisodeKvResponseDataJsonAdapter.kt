/*
 * Moshi adapter for EpisodeKvResponseData. fromJson walks the object's keys, hands res_code to the
 * Int adapter and value to the EpisodePostValueData adapter, and skips unknown keys. It clears one
 * mask bit for each key it sees. When both keys appeared, the primary constructor is used;
 * otherwise the default-argument constructor, looked up once and cached in constructorRef,
 * receives the mask. toJson writes both names in a fixed order.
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
class EpisodeKvResponseDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeKvResponseData>() {
    /**
     * Order matters: selectName returns 0 for res_code and 1 for value, matching the when
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("res_code", "value")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "code")
    private val nullableEpisodePostValueDataAdapter: JsonAdapter<EpisodePostValueData?> =
        moshi.adapter(EpisodePostValueData::class.java, emptySet(), "value")

    @Volatile
    private var constructorRef: Constructor<EpisodeKvResponseData>? = null

    override fun fromJson(reader: JsonReader): EpisodeKvResponseData {
        var code: Int? = null
        var value: EpisodePostValueData? = null
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped along with their values, so extra fields are
            // ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    code = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -2
                }

                1 -> {
                    value = nullableEpisodePostValueDataAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }
            }
        }
        reader.endObject()
        // -4 means bits 0 and 1 are both clear, so no default is needed. Example: with only value
        // present, -1 and -3 gives -3, which leaves bit 0 set, so code falls back to its default.
        if (mask0 == -4) {
            return EpisodeKvResponseData(code = code, value = value)
        }

        var constructor = constructorRef
        if (constructor == null) {
            constructor = EpisodeKvResponseData::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                EpisodePostValueData::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = constructor
        }
        // The trailing null fills the DefaultConstructorMarker parameter.
        return constructor.newInstance(code, value, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeKvResponseData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }

        writer.beginObject()
        writer.name("res_code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.name("value")
        nullableEpisodePostValueDataAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EpisodeKvResponseData)"
    }
}
