/*
 * Converts MetaDataInfo to and from a JSON object with the keys hash, size and last_modify_time.
 * It uses one nullable String adapter and one nullable Long adapter, which size and
 * last_modify_time share. fromJson records each key it reads by clearing a bit in mask0. If all
 * three keys were present it calls the constructor directly; otherwise it passes the mask to a
 * cached reflective default-arguments constructor so that missing keys take MetaDataInfo's
 * defaults. toJson writes the three keys back in the same order.
 */
package com.jalberio.im.component.message.data

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker


/**
 * GeneratedJsonAdapter for [MetaDataInfo] to cache field names and specific adapters.
 */
@StabilityInferred(parameters = 0)
public class MetaDataInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MetaDataInfo>() {
    /**
     * The index of each name here is what selectName returns, so the order must match the branches
     * 0, 1 and 2 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "hash",
        "size",
        "last_modify_time",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "hash",
    )

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "size",
    )

    /**
     * Holds the reflective default-arguments constructor, looked up on the first payload that
     * lacks a key and reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<MetaDataInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(MetaDataInfo)"

    override fun fromJson(reader: JsonReader): MetaDataInfo {
        var hash: String? = null

        var size: Long? = null

        var last_modify_time: Long? = null
        // Bit 0 stands for hash, bit 1 for size and bit 2 for last_modify_time. An explicit JSON
        // null still clears its bit, so the null is kept rather than replaced by the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    hash = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    size = nullableLongAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    last_modify_time = nullableLongAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 has the low three bits cleared, which is reached only when every key was
        // read.
        if (mask0 == 0xfffffff8.toInt()) {
            return MetaDataInfo(
                hash = hash,
                size = size,
                lastModifiedTime = `last_modify_time`,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var constructorRef = this.constructorRef
            if (constructorRef == null) {
                // The types are the three properties in order, then the Int mask and the
                // DefaultConstructorMarker that Kotlin adds to constructors with default
                // arguments.
                constructorRef =
                    MetaDataInfo::class.java.getDeclaredConstructor(
                        String::class.java,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        DefaultConstructorMarker::class.java,
                    ).also { this.constructorRef = it }
            }
            // Example: a payload holding only hash leaves mask0 at 0xfffffffe. Bits 1 and 2 stay
            // set, so size and lastModifiedTime become 0L from MetaDataInfo's defaults, while a
            // payload with no keys at all also gives hash its default of an empty string.
            return constructorRef.newInstance(
                hash,
                size,
                `last_modify_time`,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: MetaDataInfo?,
    ) {
        // A null value is rejected with NullPointerException; nullable output needs this adapter
        // wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }
        writer.beginObject()
        writer.name("hash")
        nullableStringAdapter.toJson(writer, value_.hash)

        writer.name("size")
        nullableLongAdapter.toJson(writer, value_.size)

        writer.name("last_modify_time")
        nullableLongAdapter.toJson(writer, value_.lastModifiedTime)

        writer.endObject()
    }
}
