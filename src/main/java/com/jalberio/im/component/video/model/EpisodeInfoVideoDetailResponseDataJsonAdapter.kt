/*
 * Serializes EpisodeInfoVideoDetailResponseData, mapping the JSON keys "chunk_size" and
 * "total_size" to chunkSize and totalSize, and "codec" to a nested object. fromJson reads the keys
 * in any order into locals and clears bit 0, 1 or 2 as each key is seen. A full set of keys calls
 * the constructor directly. A partial set goes through a reflective defaults constructor that is
 * cached in constructorRef. toJson writes all three keys in declaration order and hands the nested
 * codec object to its own adapter.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class EpisodeInfoVideoDetailResponseDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeInfoVideoDetailResponseData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("chunk_size", "total_size", "codec")

    /**
     * One nullable String adapter is shared by chunkSize and totalSize. The "chunkSize" argument
     * is only the name used when it is looked up.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "chunkSize")

    private val nullableEpisodeInfoVideoDetailCodecResponseDataAdapter: JsonAdapter<EpisodeInfoVideoDetailCodecResponseData?> =
        moshi.adapter(EpisodeInfoVideoDetailCodecResponseData::class.java, emptySet(), "codec")

    @Volatile
    private var constructorRef: Constructor<EpisodeInfoVideoDetailResponseData>? = null

    /**
     * 56 is the exact length of the result: 21 characters of prefix, 34 of class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("EpisodeInfoVideoDetailResponseData").append(')')
    }

    override fun fromJson(reader: JsonReader): EpisodeInfoVideoDetailResponseData {
        var chunkSize: String? = null
        var totalSize: String? = null
        var codec: EpisodeInfoVideoDetailCodecResponseData? = null
        // There are three tracked bits, with bit 0 for chunkSize, bit 1 for totalSize and bit 2
        // for codec. A cleared bit means the key appeared, even if its value was null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    chunkSize = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    totalSize = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    codec = nullableEpisodeInfoVideoDetailCodecResponseDataAdapter.fromJson(reader)
                    // Clearing bit 2 uses 4.inv(), which is 0xFFFFFFFB.
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    // Unknown keys and their values, including nested objects, are skipped whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF8 is -1 with the three low bits cleared, which means all three keys were seen.
        return if (mask0 == 0xFFFFFFF8.toInt()) {
            EpisodeInfoVideoDetailResponseData(
                chunkSize = chunkSize,
                totalSize = totalSize,
                codec = codec
            )
        } else {
            // If chunk_size and codec arrived without total_size, mask0 is -1 & ~1 & ~4, which is
            // 0xFFFFFFFA. Bit 1 stays set, so totalSize takes its default. The constructor
            // signature lists the three fields, then the int mask, then Moshi's marker type.
            val localConstructor = this.constructorRef ?:
                EpisodeInfoVideoDetailResponseData::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    EpisodeInfoVideoDetailCodecResponseData::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Arguments must match the declared parameter order. The final null fills the marker
            // parameter.
            localConstructor.newInstance(
                chunkSize,
                totalSize,
                codec,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: EpisodeInfoVideoDetailResponseData?) {
        // A null top-level value is rejected here instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }
        writer.beginObject()
        // The snake_case names are written so the output uses the same keys that fromJson accepts.
        writer.name("chunk_size")
        nullableStringAdapter.toJson(writer, value.chunkSize)
        writer.name("total_size")
        nullableStringAdapter.toJson(writer, value.totalSize)
        writer.name("codec")
        nullableEpisodeInfoVideoDetailCodecResponseDataAdapter.toJson(writer, value.codec)
        writer.endObject()
    }
}
