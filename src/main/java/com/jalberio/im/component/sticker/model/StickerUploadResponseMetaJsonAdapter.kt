/*
 * Converts StickerUploadResponseMeta to and from a JSON object where "name" maps to stickerName
 * and "tags" to a list of strings. fromJson records the keys it sees in a bitmask, skipping any
 * others. It then calls the primary constructor when both keys are present, or otherwise a cached
 * reflective constructor that fills in defaults. toJson writes both keys in a fixed order.
 */
package com.jalberio.im.component.sticker.model

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import kotlin.jvm.internal.DefaultConstructorMarker

import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class StickerUploadResponseMetaJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StickerUploadResponseMeta>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "tags")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "stickerName")

    /**
     * Building a parameterized List<String> type gives Moshi the element type, so each tag is read
     * through a string adapter.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "tags")

    @Volatile
    private var constructorRef: Constructor<StickerUploadResponseMeta>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StickerUploadResponseMeta)"

    override fun fromJson(reader: JsonReader): StickerUploadResponseMeta {
        reader.beginObject()
        var stickerName: String? = null
        var tags: List<String>? = null
        // Bit 0 is cleared on "name" and bit 1 on "tags". A set bit later means that the parameter
        // falls back to its default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    stickerName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    tags = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the case with both keys present equals 3.inv(). For example, an object holding just
        // "tags" leaves mask0 at -2, so the else branch runs.
        return if (mask0 == 3.inv()) {
            StickerUploadResponseMeta(stickerName, tags)
        } else {
            // List::class.java is the erased parameter type the constructor declares. The Int and
            // the marker are the mask and the placeholder passed in newInstance.
            val localConstructor: Constructor<StickerUploadResponseMeta> = this.constructorRef ?:
            StickerUploadResponseMeta::class.java.getDeclaredConstructor(String::class.java,
                List::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(stickerName, tags, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: StickerUploadResponseMeta?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // toJson emits "name" and "tags" even when the values are null, and leaves to the writer
        // whether nulls appear in the output.
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.stickerName)
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value_.tags)
        writer.endObject()
    }
}
