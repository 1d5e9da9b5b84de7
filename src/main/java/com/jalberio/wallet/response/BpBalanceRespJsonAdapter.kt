/*
 * Converts BpBalanceResp to and from JSON through Moshi, with one delegate adapter per property.
 * fromJson reads keys in any order and records in a bitmask which of code, message and data
 * appeared. It then calls the plain constructor when all three did, or otherwise a cached
 * synthetic constructor that fills the missing ones with the data class defaults. toJson writes
 * the three keys in a fixed order and rejects a null value.
 */
package com.jalberio.wallet.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.jalberio.wallet.model.BpBalance

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

class BpBalanceRespJsonAdapter(moshi: Moshi) : JsonAdapter<BpBalanceResp>()  {
    @Volatile
    private var constructorRef: Constructor<BpBalanceResp>? = null
    /**
     * selectName returns an index into these names, 0 for code through 2 for data, or -1 for any
     * other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "data")
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet<Annotation>(), "code")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(), "message")
    private val listOfBpBalanceAdapter: JsonAdapter<List<BpBalance>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        BpBalance::class.java), emptySet<Annotation>(), "data")

    override fun fromJson(reader: JsonReader): BpBalanceResp {
        var code: Int? = null
        var message: String? = null
        var data: List<BpBalance>? = null
        reader.beginObject()
        // Each bit still set marks a property that falls back to its default value
        var _mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Consumes both the name and the value of an unknown key so the loop can move
                    // on to the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    code = this.integerAdapter.fromJson(reader)
                    // A key that is present with a null value still clears its bit, so code stays
                    // null instead of taking -1.
                    _mask0 = _mask0 and 1.inv()
                }
                1 -> {
                    message = this.stringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 2.inv()
                }
                2 -> {
                    data = this.listOfBpBalanceAdapter.fromJson(reader)
                    _mask0 = _mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 to 2 cleared is -8, so every key was read. For example, JSON with only
        // "code" leaves -2, and the synthetic path then gives message and data their defaults.
        if (_mask0 == -8) {

            return  BpBalanceResp(code, message, data)
        }
        var constructorRef = this.constructorRef
        if (constructorRef == null) {
            constructorRef = BpBalanceResp::class.java.getDeclaredConstructor(
                java.lang.Integer::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructorRef
        }
        // Set bits in the mask tell the synthetic constructor which arguments to replace with
        // defaults; the trailing null fills its marker parameter.
        val result = constructorRef!!.newInstance(code, message, data, _mask0, null)
        return  result
    }


    override fun toJson(writer: JsonWriter, value_: BpBalanceResp?) {
        // Fails at once on null; callers that need nullable output wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe()" + " to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        this.integerAdapter.toJson(writer, value_.code)
        writer.name("message")
        this.stringAdapter.toJson(writer, value_.message)
        writer.name("data")
        this.listOfBpBalanceAdapter.toJson(writer, value_.data)
        writer.endObject()
    }


    override fun toString(): String {
        // 35 is the length of "GeneratedJsonAdapter(BpBalanceResp)": 21 for the prefix, 13 for the
        // name and 1 for the closing parenthesis.
        val capacity = 35
        val sBuilder = StringBuilder(capacity)
        sBuilder.append("GeneratedJsonAdapter(" + "BpBalanceResp" + ')')
        return sBuilder.toString()
    }
}
