/*
 * Reads and writes FeedDataImgHd as a JSON object with keys h, w and idx. fromJson records in a
 * bit mask which keys appeared. When all three appeared, it calls the plain constructor. Otherwise
 * it calls the Kotlin defaults constructor, found by reflection and cached, so missing keys take
 * their declared defaults. toJson writes all three keys.
 */
package com.jalberio.im.component.feed.data.img

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeedDataImgHdJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedDataImgHd>() {

    /**
     * The order fixes what selectName returns: 0 for h, 1 for w and 2 for idx, while any other key
     * gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("h", "w", "idx")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "height"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "index")

    @Volatile
    private var constructorRef: Constructor<FeedDataImgHd>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter").append('(').append("FeedDataImgHd").append(')')
    }

    override fun fromJson(reader: JsonReader): FeedDataImgHd {
        var index = 0
        // All bits are set at the start; reading a key clears its bit: 1 for h, 2 for w, 4 for
        // idx.
        var localMask = -1
        var height: Int? = null
        var width: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    height = nullableIntAdapter.fromJson(reader)
                    localMask = localMask and 1.inv()
                }
                1 -> {
                    width = nullableIntAdapter.fromJson(reader)
                    localMask = localMask and 2.inv()
                }
                2 -> {
                    // An explicit null for idx is rejected, since index cannot hold null.
                    index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index",
                        "idx", reader)
                    localMask = localMask and 4.inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 1, 2 and 4 cleared is -8, so every key was present.
        if (localMask == -8) {
            @Suppress("UNCHECKED_CAST")
            return FeedDataImgHd(
                height = height,
                width = width,
                index = index,
            )
        } else {
            // Example: if only h is present, the mask stays at -2, and the bits still set for w
            // and idx make this constructor use their defaults, null and 0.
            val localConstructor: Constructor<FeedDataImgHd> = this.constructorRef ?:
                FeedDataImgHd::class.java.getDeclaredConstructor(Integer::class.java,
                    Integer::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                height,
                width,
                index,
                localMask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: FeedDataImgHd?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("h")
        // Every key is written even when a size is null; whether the null then appears depends on
        // the writer's serializeNulls setting.
        nullableIntAdapter.toJson(writer, value.height)
        writer.name("w")
        nullableIntAdapter.toJson(writer, value.width)
        writer.name("idx")
        intAdapter.toJson(writer, value.index)
        writer.endObject()
    }
}
