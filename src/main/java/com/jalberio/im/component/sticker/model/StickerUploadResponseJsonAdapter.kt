/*
 * Converts StickerUploadResponse to and from a JSON object whose "filename" key maps to the
 * stickerId property and whose "metadata" key maps to metadata. fromJson reads the keys in any
 * order and skips unknown ones, then builds the object either directly or through a cached
 * reflective default-arguments constructor. toJson writes the keys back under their JSON names.
 */
package com.jalberio.im.component.sticker.model

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import kotlin.jvm.internal.DefaultConstructorMarker

import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class StickerUploadResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StickerUploadResponse>() {
    /**
     * These are JSON names, not property names. Index 0 ("filename") and index 1 ("metadata") must
     * match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("filename", "metadata")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "stickerId")

    private val nullableStickerUploadResponseMetaAdapter:
        JsonAdapter<StickerUploadResponseMeta?> =
        moshi.adapter(StickerUploadResponseMeta::class.java, emptySet(), "metadata")

    @Volatile
    private var constructorRef: Constructor<StickerUploadResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StickerUploadResponse)"

    override fun fromJson(reader: JsonReader): StickerUploadResponse {
        reader.beginObject()
        var stickerId: String? = null
        var metadata: StickerUploadResponseMeta? = null
        // Bit 0 tracks "filename" and bit 1 tracks "metadata". A bit is cleared once its key is
        // read, even when the JSON value is null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    stickerId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    metadata = nullableStickerUploadResponseMetaAdapter.fromJson(reader)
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
        // Both keys seen leaves 3.inv(), so the plain constructor is used. If only "metadata"
        // arrived, mask0 is -3 and bit 0 tells the default constructor to supply stickerId.
        return if (mask0 == 3.inv()) {
            StickerUploadResponse(stickerId, metadata)
        } else {
            // The lookup runs once and is reused. The trailing null fills the
            // DefaultConstructorMarker slot that this constructor signature requires.
            val localConstructor: Constructor<StickerUploadResponse> = this.constructorRef ?:
            StickerUploadResponse::class.java.getDeclaredConstructor(String::class.java,
                StickerUploadResponseMeta::class.java, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java).also { this.constructorRef = it }
            localConstructor.newInstance(stickerId, metadata, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: StickerUploadResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The wire name "filename" is written here, so output round-trips through fromJson.
        writer.name("filename")
        nullableStringAdapter.toJson(writer, value_.stickerId)
        writer.name("metadata")
        nullableStickerUploadResponseMetaAdapter.toJson(writer, value_.metadata)
        writer.endObject()
    }
}
