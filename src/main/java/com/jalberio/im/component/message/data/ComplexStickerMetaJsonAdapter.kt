/*
 * Converts ComplexStickerMeta to and from a JSON object with the keys "name", "tags", "width" and
 * "height", and each value goes through an adapter obtained from Moshi at construction. fromJson
 * gathers values in locals while a bitmask records which keys were seen. It then calls either the
 * plain constructor or the Kotlin default-argument constructor, so that absent keys keep their
 * declared defaults. toJson writes all four keys in a fixed order. The only state that changes
 * after construction is the cached reflective constructor.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ComplexStickerMetaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ComplexStickerMeta>() {
    /**
     * The index of each name is what selectName returns, so "name" maps to 0, "tags" to 1, "width"
     * to 2 and "height" to 3, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "tags", "width",
        "height")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "stickerName")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "tags")

    /**
     * width and height are non-null Float, so fromJson turns a JSON null read through this adapter
     * into an exception.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
        emptySet(), "width")

    /**
     * Filled on the first read that misses a key. It is volatile so that other threads see the
     * stored reference, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ComplexStickerMeta>? = null

    override fun fromJson(reader: JsonReader): ComplexStickerMeta {
        var _stickerName: String? = null
        var _tags: List<String>? = null
        // The 0f only matters when the key is absent, and then the default-argument constructor
        // replaces it with the property default.
        var _width: Float? = 0f
        var _height: Float? = 0f
        // Each key that is read clears its own bit. For example, reading only "name" and "height"
        // leaves 0xfffffff6, so tags and width take their defaults.
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped as both name and value so that the loop stays
                    // aligned with the stream.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // stickerName
                    _stickerName = this.nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    // tags
                    _tags = this.nullableListOfStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    // width
                    _width = this.floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "width",
                        "width",
                        reader
                    )

                    _mask0 = _mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    // height
                    _height = this.floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "height",
                        "height",
                        reader
                    )

                    _mask0 = _mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xfffffff0 only when the low four bits have all been cleared. Duplicate
        // keys overwrite the earlier value without changing the mask.
        if (_mask0 == 0xfffffff0.toInt()) {
            // Every property was present, so the constructor can be called directly
            return ComplexStickerMeta(stickerName = _stickerName, tags = _tags, width =
                _width as kotlin.Float, height = _height as kotlin.Float)
        } else {
            // Some properties were absent; the synthetic defaults constructor fills them in
            @Suppress("UNCHECKED_CAST")
            var localConstructor = this.constructorRef
            if (localConstructor === null) {
                localConstructor = ComplexStickerMeta::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java, Float::class.javaPrimitiveType, Float::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The mask tells the constructor which arguments to replace with defaults, and the
            // trailing null fills the marker slot.
            return localConstructor.newInstance(
                _stickerName, _tags, _width, _height, _mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ComplexStickerMeta?) {
        if (value == null) {
            // Null is refused here, so callers that need nullable output must wrap this adapter
            // with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value.stickerName)

        writer.name("tags")
        this.nullableListOfStringAdapter.toJson(writer, value.tags)

        writer.name("width")
        this.floatAdapter.toJson(writer, value.width)

        writer.name("height")
        this.floatAdapter.toJson(writer, value.height)

        writer.endObject()
    }

    /**
     * The 40 passed to buildString is only the builder's starting capacity.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ComplexStickerMeta").append(')') }
}
