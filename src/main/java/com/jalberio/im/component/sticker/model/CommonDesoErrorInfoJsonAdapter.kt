/*
 * Reads and writes CommonDesoErrorInfo as a JSON object with optional "code" and "message" keys
 * through Moshi. fromJson walks the object's keys and hands each known value to a nullable Int or
 * String adapter. It skips unknown keys and records which known keys appeared in a bit mask.
 * toJson emits both fields in fixed order, and the writer's null setting decides whether a null
 * field's key is kept. When a key is absent, a reflected default-argument constructor is looked up
 * once, cached and reused.
 */
package com.jalberio.im.component.sticker.model

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
public class CommonDesoErrorInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<CommonDesoErrorInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * Filled on the first object that lacks a key; concurrent readers may at worst repeat the same
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CommonDesoErrorInfo>? = null

    public override fun fromJson(reader: JsonReader): CommonDesoErrorInfo {
        reader.beginObject()
        var code: Int? = null
        var message: String? = null
        // Each cleared bit marks a property that was present in the JSON
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, so both keys were seen; for example {"code":5}
        // leaves mask0 = -2 and takes the constructor path below.
        if (mask0 == -4) {
            return CommonDesoErrorInfo(code = code, message = message)
        }
        // Missing properties fall back to their defaults through the synthetic constructor
        val localConstructor = constructorRef ?: CommonDesoErrorInfo::class.java.getDeclaredConstructor(
            Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Mask bits that are still set make the constructor substitute the declared default for
        // that argument; the trailing null fills the marker parameter.
        return localConstructor.newInstance(code, message, mask0, null)
    }

    public override fun toJson(writer: JsonWriter, value: CommonDesoErrorInfo?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("code")
        nullableIntAdapter.toJson(writer, value.code)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    public override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("CommonDesoErrorInfo").append(')')
    }
}
