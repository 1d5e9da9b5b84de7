/*
 * Converts ContentAudioData to and from a JSON object with Moshi, handing each of the six keys to
 * a nested adapter that is built once in the constructor. fromJson records in a bit mask which
 * keys it saw. If all six appeared it calls the plain constructor; otherwise it calls the Kotlin
 * defaults constructor, so missing keys take their declared defaults. That constructor is found by
 * reflection the first time it is needed and then cached. toJson writes all six keys in a fixed
 * order.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class ContentAudioDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContentAudioData>() {
    /**
     * The order of these keys fixes the indices that selectName returns and that the when branches
     * in fromJson match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("metadata", "raw", "hd", "preview",
            "thumbnail", "remainMs")

    private val nullableContentDataMetaAdapter: JsonAdapter<ContentDataMeta?> =
            moshi.adapter(ContentDataMeta::class.java, emptySet(), "metadata")

    private val nullableContentDataRawAdapter: JsonAdapter<ContentDataRaw?> =
            moshi.adapter(ContentDataRaw::class.java, emptySet(), "raw")

    private val nullableContentDataHdAdapter: JsonAdapter<ContentDataHd?> =
            moshi.adapter(ContentDataHd::class.java, emptySet(), "hd")

    private val nullableContentDataPreviewAdapter: JsonAdapter<ContentDataPreview?> =
            moshi.adapter(ContentDataPreview::class.java, emptySet(), "preview")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "thumbnail")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "remainMs")

    override fun fromJson(reader: JsonReader): ContentAudioData {
        var metadata: ContentDataMeta? = null
        var raw: ContentDataRaw? = null
        var hd: ContentDataHd? = null
        var preview: ContentDataPreview? = null
        var thumbnail: String? = null
        var remainMs: Long? = 0L
        // Starts with every bit set, and each key read clears its own bit (metadata 0x1 through
        // remainMs 0x20), so any bit still set marks a parameter that needs its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values, and a key that appears
                    // twice keeps its last value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    metadata = nullableContentDataMetaAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    raw = nullableContentDataRawAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    hd = nullableContentDataHdAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    preview = nullableContentDataPreviewAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    thumbnail = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    // An explicit JSON null for remainMs throws instead of falling back to 0,
                    // because the property is a non-null Long.
                    remainMs = longAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("remainMs", "remainMs", reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // -64 means the low six bits are cleared and all higher bits are still set, so every key
        // was present. For example, JSON with only raw and remainMs gives -1 & ~0x2 & ~0x20 = -35,
        // so the reflective branch runs and metadata, hd, preview and thumbnail get their
        // defaults.
        return if (mask0 == -64) {
            // All parameters with defaults are set, invoke the constructor directly
            ContentAudioData(
                metadata = metadata,
                raw = raw,
                hd = hd,
                preview = preview,
                thumbnail = thumbnail,
                remainMs = remainMs!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ContentAudioData> =
                    this.constructorRef ?: ContentAudioData::class.java.getDeclaredConstructor(ContentDataMeta::class.java, ContentDataRaw::class.java, ContentDataHd::class.java, ContentDataPreview::class.java, String::class.java, Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask fills the extra int slot and null fills the marker slot, so defaults
            // replace only the parameters whose bit is still set. An absent thumbnail therefore
            // becomes an empty string, while an explicit null stays null.
            localConstructor.newInstance(
                metadata,
                raw,
                hd,
                preview,
                thumbnail,
                remainMs,
                mask0,
                null,
            )
        }
    }

    /**
     * Filled lazily on the first object that lacks a key. It is volatile so other threads see the
     * cached constructor, though concurrent first calls may each do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ContentAudioData>? = null
    override fun toJson(writer: JsonWriter, value_: ContentAudioData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, and null properties are passed to the nested adapters as null, so
        // output depends on how the writer treats nulls.
        writer.beginObject()
        writer.name("metadata")
        nullableContentDataMetaAdapter.toJson(writer, value_.metadata)
        writer.name("raw")
        nullableContentDataRawAdapter.toJson(writer, value_.raw)
        writer.name("hd")
        nullableContentDataHdAdapter.toJson(writer, value_.hd)
        writer.name("preview")
        nullableContentDataPreviewAdapter.toJson(writer, value_.preview)
        writer.name("thumbnail")
        nullableStringAdapter.toJson(writer, value_.thumbnail)
        writer.name("remainMs")
        longAdapter.toJson(writer, value_.remainMs)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ContentAudioData)"
}
