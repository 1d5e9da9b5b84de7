/*
 * Converts EpisodeInfoVideoDetailCodecResponseData to and from a JSON object with the string keys
 * "video" and "audio". fromJson clears one bit per key it sees. When both keys are present it
 * calls the constructor directly. Otherwise it passes the mask to a defaults constructor that is
 * found by reflection once and reused. toJson always emits both keys, video first.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class EpisodeInfoVideoDetailCodecResponseDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeInfoVideoDetailCodecResponseData>() {
    /**
     * selectName maps "video" to 0 and "audio" to 1. Any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("video", "audio")

    /**
     * One nullable String adapter serves both keys, because both fields have the same type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "video")

    @Volatile
    private var constructorRef: Constructor<EpisodeInfoVideoDetailCodecResponseData>? = null

    /**
     * The capacity of 61 is the exact length of the string built here: 21 + 39 + 1 characters.
     */
    override fun toString(): String = buildString(61) {
       append("GeneratedJsonAdapter(").append("EpisodeInfoVideoDetailCodecResponseData").append(')')
    }

    override fun fromJson(reader: JsonReader): EpisodeInfoVideoDetailCodecResponseData {
        var video: String? = null
        var audio: String? = null
        // Starts as -1, with every bit set. Bit 0 stands for video and bit 1 for audio. Each bit
        // is cleared when its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    video = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // A repeated key overwrites the earlier value, and its bit is already cleared.
                    audio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Names that are not in options are skipped along with their values, so extra
                    // server fields do no harm.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFC means both low bits were cleared, so every parameter has a value read from
        // the JSON.
        return if (mask0 == 0xFFFFFFFC.toInt()) {
            EpisodeInfoVideoDetailCodecResponseData(
                video = video,
                audio = audio
            )
        } else {
            // If only "audio" arrived, mask0 is 0xFFFFFFFE. The set bit 0 tells the synthetic
            // constructor to use video's default, and the trailing null fills the marker
            // parameter.
            val localConstructor = this.constructorRef ?:
                EpisodeInfoVideoDetailCodecResponseData::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            localConstructor.newInstance(
                video,
                audio,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: EpisodeInfoVideoDetailCodecResponseData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }
        // Nulls are handed to the nested adapter, so keys are not left out here.
        writer.beginObject()
        writer.name("video")
        nullableStringAdapter.toJson(writer, value.video)
        writer.name("audio")
        nullableStringAdapter.toJson(writer, value.audio)
        writer.endObject()
    }
}
