/*
 * Converts ComplexCloudKvs4Meta to and from a JSON object with four keys, using Moshi. fromJson
 * matches each key to an index through the options table and hands the value to a nullable
 * delegate adapter. It records each key it sees by clearing a bit in a mask. When all four keys
 * are present it calls the plain constructor; otherwise it looks up a constructor that takes the
 * mask, caches it, and lets that constructor fill in defaults. toJson writes all four keys every
 * time, including null values.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ComplexCloudKvs4MetaJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ComplexCloudKvs4Meta>() {
    /**
     * Caches the defaults constructor after its first reflective lookup; volatile makes a
     * reference stored by one thread visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<ComplexCloudKvs4Meta>? = null

    /**
     * selectName returns the position of a key in this list, so the order must match the when
     * branches 0 to 3.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "is_folder",
            "sha256_32_base64",
            "sfn_base64",
            "size",
        )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isFolder")

    /**
     * This one adapter serves both string keys.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "sha256")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "size")

    override fun fromJson(reader: JsonReader): ComplexCloudKvs4Meta {
        reader.beginObject()

        var isFolder: Boolean? = null
        var sha256: String? = null
        var sfnBase64: String? = null
        var size: Long? = null

        // Each bit still set marks a property that was absent and takes its default value.
        var mask0 = -1

        // If a key repeats, the later value replaces the earlier one and its bit stays cleared.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    isFolder = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    sha256 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    sfnBase64 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    size = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // An unknown key returns -1; skipping both the name and its value keeps the
                    // reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The mask equals 0xfffffff0 only when the low four bits are all cleared, meaning every
        // key appeared, even with a null value. Example: with only is_folder and size present,
        // bits 0 and 3 are cleared, giving 0xfffffff6, so the defaults path runs for sha256 and
        // sfnBase64.
        return if (mask0 == 0xfffffff0.toInt()) {
            ComplexCloudKvs4Meta(isFolder, sha256, sfnBase64, size)
        } else {
            val localConstructor: Constructor<ComplexCloudKvs4Meta> =
                this.constructorRef
                    ?: ComplexCloudKvs4Meta::class.java.getDeclaredConstructor(
                        Boolean::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Long::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }

            // The trailing null fills the marker parameter.
            localConstructor.newInstance(
                isFolder,
                sha256,
                sfnBase64,
                size,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: ComplexCloudKvs4Meta?,
    ) {
        if (value != null) {
            writer.beginObject()
            writer.name("is_folder")
            nullableBooleanAdapter.toJson(writer, value.isFolder)
            writer.name("sha256_32_base64")
            nullableStringAdapter.toJson(writer, value.sha256)
            writer.name("sfn_base64")
            nullableStringAdapter.toJson(writer, value.sfnBase64)
            writer.name("size")
            nullableLongAdapter.toJson(writer, value.size)
            writer.endObject()
            return
        }
        // A null value is rejected here rather than written as JSON null.
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    override fun toString(): String = "GeneratedJsonAdapter(ComplexCloudKvs4Meta)"
}
