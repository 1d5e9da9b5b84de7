/*
 * Reads and writes AclRefreshResponseData as a JSON object with keys "data" and "error", handing
 * each value to an adapter Moshi supplies for its type. fromJson skips unknown keys and tracks the
 * keys it finds in a bit mask. That mask decides whether the primary constructor or a cached
 * reflective defaults constructor builds the result.
 */
package com.jalberio.im.component.universe.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.sticker.model.CommonDesoErrorInfo
import java.lang.reflect.Constructor

class AclRefreshResponseDataJsonAdapter(moshi: Moshi) : JsonAdapter<AclRefreshResponseData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val dataAdapter: JsonAdapter<AclRefreshResponseResult?> = moshi.adapter(AclRefreshResponseResult::class.java, emptySet(), "data")

    private val errorAdapter: JsonAdapter<CommonDesoErrorInfo?> = moshi.adapter(CommonDesoErrorInfo::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<AclRefreshResponseData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AclRefreshResponseData)"

    override fun fromJson(reader: JsonReader): AclRefreshResponseData {
        var data: AclRefreshResponseResult? = null
        var error: CommonDesoErrorInfo? = null

        reader.beginObject()
        // Clearing bit 0 records that "data" was seen, and clearing bit 1 records "error";
        // untouched bits stay 1.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    data = dataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    error = errorAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFFC is -1 with bits 0 and 1 cleared, so both keys were present. A body like
        // {"error":{...}} leaves bit 0 set (0xFFFFFFFD) and takes the else branch, where data
        // falls back to its default null.
        return if (mask0 == 0xFFFFFFFC.toInt()) {
            AclRefreshResponseData(data, error)
        } else {
            // Some fields were absent: let the defaults constructor fill them in
            val localConstructorRef = constructorRef ?: AclRefreshResponseData::class.java.getDeclaredConstructor(
                AclRefreshResponseResult::class.java, CommonDesoErrorInfo::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The constructor is looked up once by reflection and stored in the volatile field;
            // concurrent first calls may each look it up, but they store the same constructor.
            localConstructorRef.newInstance(data, error, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: AclRefreshResponseData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }

        writer.beginObject()
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.name("error")
        errorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
