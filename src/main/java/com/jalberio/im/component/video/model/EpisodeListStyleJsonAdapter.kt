/*
 * Converts EpisodeListStyle to and from a JSON object with Moshi, reading the keys preview and
 * title as nullable booleans. fromJson clears a mask bit for each key it sees. With both keys
 * present it calls the public constructor; otherwise it uses the reflectively found, cached
 * default-arguments constructor, which supplies false for each missing key. toJson writes both
 * keys in a fixed order.
 */
package com.jalberio.im.component.video.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

@StabilityInferred(parameters = 0)
class EpisodeListStyleJsonAdapter(moshi: Moshi) : JsonAdapter<EpisodeListStyle>() {
    
    @Volatile
    private var constructorRef: Constructor<EpisodeListStyle>? = null

    /**
     * Indices 0 and 1 returned by selectName match the when branches and mask bits 0 and 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("preview",
        "title")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "preview")

    override fun fromJson(reader: JsonReader): EpisodeListStyle {
        var preview: Boolean? = null
        var title: Boolean? = null
        // A cleared bit marks a field that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    preview = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    title = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Both bits clear gives 0xfffffffc; e.g. {"title": true} leaves 0xfffffffd, so preview
        // gets its default false, whereas an explicit "preview": null keeps null.
        if (mask0 == 0xfffffffc.toInt()) {
            return EpisodeListStyle(
                preview = preview,
                title = title
            )
        } else {
            val localConstructor: Constructor<EpisodeListStyle> =
                this.constructorRef ?: EpisodeListStyle::class.java.getDeclaredConstructor(
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Set mask bits tell the constructor which parameters take their declared default
            // false; the final null fills the marker parameter.
            return localConstructor.newInstance(
                preview,
                title,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeListStyle?) {
        // Nulls are refused here; nullSafe() wraps the adapter so it can write them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }
        writer.beginObject()
        writer.name("preview")
        nullableBooleanAdapter.toJson(writer, value_.preview)
        writer.name("title")
        nullableBooleanAdapter.toJson(writer, value_.title)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EpisodeListStyle)"
    }
}
