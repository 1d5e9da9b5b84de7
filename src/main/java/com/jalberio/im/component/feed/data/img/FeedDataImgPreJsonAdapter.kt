/*
 * Reads and writes FeedDataImgPre as a JSON object with keys "h", "w" and "idx". fromJson marks
 * each key it sees in a bit mask and rejects an explicit null for idx. It then uses the primary
 * constructor when all three keys appeared, or a cached reflective defaults constructor otherwise.
 * toJson writes all three keys, with a null height or width written as JSON null.
 */
package com.jalberio.im.component.feed.data.img

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] to read to object represented by a JSON reader.
 */
public class FeedDataImgPreJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedDataImgPre>() {
    @Volatile
    private var constructorRef: Constructor<FeedDataImgPre>? = null
    private val options: JsonReader.Options = JsonReader.Options.of("h", "w", "idx")
    /**
     * Shared by height and width. It accepts null, unlike intAdapter, which is used for index.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "height")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(), "index")

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "FeedDataImgPre" + ")"
    }


    override fun fromJson(reader: JsonReader): FeedDataImgPre {
        // Starts at 0 only so the variable is initialised. When idx is absent, the reflective path
        // lets the constructor's own default apply instead.
        var index: Int? = 0
        var height: Int? = null
        var width: Int? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    height = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                  }
                1 ->{
                    width = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                    }
                2 -> {
                    index = intAdapter.fromJson(reader)
                    // A present idx with a null value is an error rather than a fallback to the
                    // default.
                    if (index == null) throw  Util.unexpectedNull("index", "idx", reader)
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
        // Example: reading only "h" leaves the mask at 0xfffffffe, so width and index keep their
        // mask bits and take their defaults through the constructor below.
        return if (mask0 == 0xfffffff8.toInt()) {
            FeedDataImgPre(
                index = index as Int,
                height = height,
                width = width
            )
        } else {
            // The parameters are height, width, index, the mask and the marker type. The lookup
            // result is stored for later reads.
            val localConstructor: Constructor<FeedDataImgPre> = this.constructorRef ?:
            FeedDataImgPre::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it}
            localConstructor.newInstance(
                height,
                width,
                index,
                mask0,
                null
            )
        }

    }

    override fun toJson(writer: JsonWriter, value_: FeedDataImgPre?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("h")
        nullableIntAdapter.toJson(writer, value_.height)
        writer.name("w")
        nullableIntAdapter.toJson(writer, value_.width)
        writer.name("idx")
        intAdapter.toJson(writer, value_.index)
        writer.endObject()
    }
}
