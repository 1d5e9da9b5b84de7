/*
 * Moshi adapter for BpEstimateResp, the reply type of the fee-estimate call. fromJson matches each
 * key to code, message or data, decodes the value through that field's delegate adapter, and
 * clears one mask bit per key it finds. If all three keys appear it uses the normal constructor;
 * otherwise a reflected default-argument constructor, looked up once and cached, takes the mask
 * and supplies the defaults. toJson writes all three fields in declaration order.
 */
package com.jalberio.wallet.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.wallet.model.BpEstiFee

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

class BpEstimateRespJsonAdapter(moshi: Moshi) : JsonAdapter<BpEstimateResp>() {

    /**
     * Null until a reply arrives with some key absent; after that lookup the same Constructor is
     * reused.
     */
    @Volatile
    private var constructorRef: Constructor<BpEstimateResp>? = null

    /**
     * Index order here fixes the branch numbers below: 0 code, 1 message, 2 data; unmatched keys
     * give -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "data")

    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet<Annotation>(), "code")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(), "message")

    private val estiFeeAdapter: JsonAdapter<BpEstiFee?> = moshi.adapter(BpEstiFee::class.java, emptySet<Annotation>(), "data")

    override fun fromJson(reader: JsonReader): BpEstimateResp {
        var code: Int? = null
        var message: String? = null
        var data: BpEstiFee? = null
        reader.beginObject()
        // Each bit still set marks a property that falls back to its default value
        var _mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped name and value, so extra server fields never stop
                    // the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    code = this.integerAdapter.fromJson(reader)
                    _mask0 = _mask0 and 1.inv()
                }
                1 -> {
                    message = this.stringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 2.inv()
                }
                2 -> {
                    // Decoding the nested estimate is delegated to Moshi's adapter for BpEstiFee.
                    data = this.estiFeeAdapter.fromJson(reader)
                    _mask0 = _mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // Equals -8 only when bits 0, 1 and 2 were all cleared. A reply holding code and data but
        // no message leaves -3, so only message falls back to its default.
        if (_mask0 == -8) {
            return  BpEstimateResp(code, message, data)
        }
        var constructorRef = this.constructorRef
        if (constructorRef == null) {
            constructorRef = BpEstimateResp::class.java.getDeclaredConstructor(
                java.lang.Integer::class.java,
                String::class.java,
                BpEstiFee::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructorRef
        }
        // Arguments follow the synthetic signature looked up above: the three values, the mask,
        // then null for the marker.
        val result = constructorRef!!.newInstance(code, message, data, _mask0, null)
        return  result
    }



    override fun toJson(writer: JsonWriter, value_: BpEstimateResp?) {
        // A null value is rejected rather than written as JSON null; nullSafe() is the wrapper for
        // that case.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe()" + " to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        this.integerAdapter.toJson(writer, value_.code)
        writer.name("message")
        this.stringAdapter.toJson(writer, value_.message)
        writer.name("data")
        this.estiFeeAdapter.toJson(writer, value_.data)
        writer.endObject()
    }


    override fun toString(): String {
        // 36 is the length of "GeneratedJsonAdapter(BpEstimateResp)": 21 for the prefix, 14 for
        // the name and 1 for ")".
        val capacity = 36
        val sBuilder = StringBuilder(capacity)
        sBuilder.append("GeneratedJsonAdapter(" + "BpEstimateResp" + ')')
        return sBuilder.toString()
    }
}
