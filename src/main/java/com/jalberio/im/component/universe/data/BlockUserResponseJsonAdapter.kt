/*
 * Maps a JSON object with optional data and error keys to BlockUserResponse and back, passing each
 * nested value to the adapter Moshi supplies for its type. Reading clears one mask bit for each
 * key it sees: bit 0 for data and bit 1 for error. The constructor is called directly only when
 * both bits are cleared. If either key is missing, a cached reflected constructor takes the mask
 * and applies the declared defaults for the unset parameters. Writing always emits both keys,
 * including null values.
 */
package com.jalberio.im.component.universe.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.sticker.model.CommonDesoErrorInfo
import java.lang.reflect.Constructor

class BlockUserResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BlockUserResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")
    private val dataAdapter: JsonAdapter<BlockUserResponseData?> = moshi.adapter(
        BlockUserResponseData::class.java, emptySet(), "data"
    )
    private val errorAdapter: JsonAdapter<CommonDesoErrorInfo?> = moshi.adapter(
        CommonDesoErrorInfo::class.java, emptySet(), "error"
    )

    /**
     * Volatile so that a constructor found on one thread is seen by the others; a race only
     * repeats the lookup.
     */
    @Volatile private var constructorCache: Constructor<BlockUserResponse>? = null

    override fun fromJson(reader: JsonReader): BlockUserResponse {
        var mask = -1
        var data: BlockUserResponseData? = null
        var error: CommonDesoErrorInfo? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { data = dataAdapter.fromJson(reader); mask = mask and 0xfffffffe.toInt() }
                // Example: a body holding only error leaves mask 0xfffffffd, which fails the
                // both-present check below, so the defaults constructor supplies data.
                1 -> { error = errorAdapter.fromJson(reader); mask = mask and 0xfffffffd.toInt() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        if (mask == 0xfffffffc.toInt()) {
            return BlockUserResponse(data = data, error = error)
        }

        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorCache ?: BlockUserResponse::class.java
            .getDeclaredConstructor(
                BlockUserResponseData::class.java,
                CommonDesoErrorInfo::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            .also { this.constructorCache = it }

        return localConstructor.newInstance(data, error, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: BlockUserResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BlockUserResponse)"
}
