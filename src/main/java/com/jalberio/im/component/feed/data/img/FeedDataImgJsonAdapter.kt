/*
 * Converts a JSON object with keys "pre", "hd" and "raw" to and from FeedDataImg, passing each
 * value to the adapter Moshi supplies for its type. While reading, a bit mask records which keys
 * appeared. When all three did, the primary constructor is called directly; otherwise a
 * reflectively looked-up defaults constructor is used, so absent fields take their declared
 * defaults. Writing emits all three keys, even when a value is null.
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
public class FeedDataImgJsonAdapter(moshi: Moshi) :
    JsonAdapter<FeedDataImg>() {
    /**
     * Looked up on the first partial read and then reused. It is volatile so other threads see the
     * cached constructor, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<FeedDataImg>? = null
    /**
     * The name order here fixes the indices 0, 1 and 2 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pre", "hd", "raw")


    private val nullableFeedDataImgPreAdapter: JsonAdapter<FeedDataImgPre?> =
        moshi.adapter(FeedDataImgPre::class.java, emptySet(), "pre")
    private val nullableFeedDataImgHdAdapter: JsonAdapter<FeedDataImgHd?> =
        moshi.adapter(FeedDataImgHd::class.java, emptySet(), "hd")
    private val nullableFeedDataImgRawAdapter: JsonAdapter<FeedDataImgRaw?> =
        moshi.adapter(FeedDataImgRaw::class.java, emptySet(), "raw")

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "FeedDataImg" + ")"
    }

    override fun fromJson(reader: JsonReader): FeedDataImg {
        var pre: FeedDataImgPre? = null
        var hd: FeedDataImgHd? = null
        var raw: FeedDataImgRaw? = null

        // Starts with every bit set. Bit 0, 1 or 2 is cleared when pre, hd or raw is read, even if
        // its value is null. Example: reading only pre and raw gives 0xfffffffa, so bit 1 stays
        // set and hd falls back to its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {

            when (reader.selectName((options))) {
                0 -> {
                    pre = nullableFeedDataImgPreAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt() }
                1 -> {
                    hd = nullableFeedDataImgHdAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()}
                2 -> {
                    raw = nullableFeedDataImgRawAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt() }

                -1 -> {// Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

            }
        }
        reader.endObject()

        return when(mask0){
            // 0xfffffff8 means all three low bits were cleared, so no default is needed. In the
            // other branch the extra String slot is passed null and keeps its mask bit set.
            0xfffffff8.toInt() -> FeedDataImg(
                pre = pre,
                hd =  hd,
                raw =  raw,
            )
            else -> (constructorRef ?: FeedDataImg::class.java.getDeclaredConstructor(
                FeedDataImgPre::class.java,
                FeedDataImgHd::class.java,
                FeedDataImgRaw::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }).newInstance(
                // constructor parameter
                pre,hd,raw,
                // defaulted param, mask and marker
                null, mask0, null
            )
        }


    }


    override fun toJson(writer: JsonWriter, value_: FeedDataImg?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pre")
        nullableFeedDataImgPreAdapter.toJson(writer, value_.pre)
        writer.name("hd")
        nullableFeedDataImgHdAdapter.toJson(writer, value_.hd)
        writer.name("raw")
        nullableFeedDataImgRawAdapter.toJson(writer, value_.raw)
        writer.endObject()
    }
}
