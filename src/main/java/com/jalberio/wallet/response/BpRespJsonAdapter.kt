/*
 * Reads and writes BpResp, the envelope used by most transaction and user calls, with Moshi. Each
 * known key is decoded by its delegate adapter and clears a bit in a mask. A full mask goes
 * straight to the primary constructor; a partial one goes through the Kotlin default-argument
 * constructor, fetched once by reflection and kept in a volatile field. Serializing writes code,
 * message and data in that order.
 */
package com.jalberio.wallet.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.wallet.model.BpData

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

class BpRespJsonAdapter(moshi: Moshi)
    : JsonAdapter<BpResp>() {

    /**
     * Filled lazily the first time a reply omits one of the three keys.
     */
    @Volatile
    private var constructorRef: Constructor<BpResp>? = null

    /**
     * selectName returns 0, 1 or 2 for these names and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "data")

    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet<Annotation>(), "code")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(), "message")

    private val dataAdapter: JsonAdapter<BpData?> = moshi.adapter(BpData::class.java, emptySet<Annotation>(), "data")

    override fun fromJson(reader: JsonReader): BpResp {
        var code: Int? = null
        var message: String? = null
        var data: BpData? = null
        reader.beginObject()
        // Each bit still set marks a property that falls back to its default value
        var _mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Skips the unmatched key and its whole value, including nested objects.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null clears the bit too, so code ends up null rather than -1.
                    code = this.integerAdapter.fromJson(reader)
                    _mask0 = _mask0 and 1.inv()
                }
                1 -> {
                    message = this.stringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 2.inv()
                }
                2 -> {
                    data = this.dataAdapter.fromJson(reader)
                    _mask0 = _mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with the low three bits cleared. An empty object leaves -1, so all three
        // properties take their defaults: code -1 and data null.
        if (_mask0 == -8) {
            return BpResp(code, message, data)
        }
        var constructorRef = this.constructorRef
        if (constructorRef == null) {
            // Parameter list: the three property types, an int for the mask and the
            // DefaultConstructorMarker type.
            constructorRef = BpResp::class.java.getDeclaredConstructor(java.lang.Integer::class.java, String::class.java, BpData::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructorRef
        }
        // The mask picks which arguments are replaced by defaults; null is passed for the marker.
        val result = constructorRef!!.newInstance(code, message, data, _mask0, null)
        return result
    }


    override fun toJson(writer: JsonWriter, value_: BpResp?) {
        // Throws on null so that a null reply value is never silently written.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe()" + " to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        this.integerAdapter.toJson(writer, value_.code)
        writer.name("message")
        this.stringAdapter.toJson(writer, value_.message)
        writer.name("data")
        this.dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }

    override fun toString(): String {
        // 28 is the length of "GeneratedJsonAdapter(BpResp)": 21 plus 6 plus 1.
        val capacity = 28
        val sBuilder = StringBuilder(capacity)
        sBuilder.append("GeneratedJsonAdapter(" + "BpResp" + ')')
        return sBuilder.toString()
    }
}
