/*
 * Converts StickerQueryAllPkgInfoResponse to and from JSON with Moshi, using a list adapter built
 * for the parameterized type List<StickerQueryPkgInfo> and an adapter for CommonDesoErrorInfo.
 * fromJson records in a bitmask which of the two keys appeared. When both did, it calls the
 * primary constructor; otherwise it reflectively calls the cached Kotlin defaults constructor so
 * missing fields take their declared defaults. toJson writes both keys every time, null values
 * included.
 */
package com.jalberio.im.component.sticker.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor

class StickerQueryAllPkgInfoResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<StickerQueryAllPkgInfoResponse>() {
    /**
     * selectName returns 0 for "data", 1 for "error" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private
    val nullableListOfStickerQueryPkgInfoAdapter: JsonAdapter<List<StickerQueryPkgInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, StickerQueryPkgInfo::class.java),
            emptySet(), "data")

    private val nullableCommonDesoErrorInfoAdapter: JsonAdapter<CommonDesoErrorInfo?> =
        moshi.adapter(CommonDesoErrorInfo::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<StickerQueryAllPkgInfoResponse>? = null

    override fun fromJson(reader: JsonReader): StickerQueryAllPkgInfoResponse {
        var data: List<StickerQueryPkgInfo>? = null
        var error: CommonDesoErrorInfo? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    data = nullableListOfStickerQueryPkgInfoAdapter.fromJson(reader)
                    // Clearing bit 0 marks data as supplied, even when its JSON value is null.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    error = nullableCommonDesoErrorInfoAdapter.fromJson(reader)
                    // Clearing bit 1 marks error as supplied; with both bits cleared, -1 becomes
                    // 0xfffffffc.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Every property was read, so the primary constructor can be used directly
        if (mask0 == 0xfffffffc.toInt()) {
            return StickerQueryAllPkgInfoResponse(
                data = data,
                error = error
            )
        }
        val localConstructor = constructorRef ?:
        StickerQueryAllPkgInfoResponse::class.java.getDeclaredConstructor(List::class.java,
            CommonDesoErrorInfo::class.java, Int::class.javaPrimitiveType,
            DefaultConstructorMarker::class.java).also{
            constructorRef = it }
        // Example: when only "error" is present, the mask is 0xfffffffd with bit 0 still set, so
        // the constructor gives data its default. The mask goes in as the Int parameter and the
        // marker as null.
        return localConstructor.newInstance(
            data,
            error,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: StickerQueryAllPkgInfoResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableListOfStickerQueryPkgInfoAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableCommonDesoErrorInfoAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("StickerQueryAllPkgInfoResponse").append(')')
    }
}
