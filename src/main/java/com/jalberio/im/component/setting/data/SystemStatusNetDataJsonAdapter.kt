/*
 * Converts SystemStatusNetData to and from a JSON object with keys internet_ok and swarm_ok, using
 * one Boolean adapter for both. fromJson records which keys appeared by clearing bits 0 and 1 of
 * an int mask; when both appeared it calls the constructor directly, otherwise it calls the
 * reflective defaults constructor, cached in constructorRef, so an absent flag takes its declared
 * default. toJson writes both keys in the same order as options.
 */
package com.jalberio.im.component.setting.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class SystemStatusNetDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SystemStatusNetData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("internet_ok", "swarm_ok")

    /**
     * Looked up on the first object missing a key and reused afterwards; volatile so other threads
     * see the stored value.
     */
    @Volatile
    private var constructorRef: Constructor<SystemStatusNetData>? = null

    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "internetOk")

    override fun fromJson(reader: JsonReader): SystemStatusNetData {
        reader.beginObject()
        var internetOkVal: Boolean? = null
        var swarmOkVal: Boolean? = null
        // Starts at -1; internet_ok clears bit 0 and swarm_ok bit 1, so 0xFFFFFFFC (-4) means both
        // were seen.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    internetOkVal = booleanAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    swarmOkVal = booleanAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // Both properties present: call the primary constructor directly
        if (mask == 0xFFFFFFFC.toInt()) {
            return SystemStatusNetData(
                internetOk = internetOkVal,
                swarmOk = swarmOkVal,
            )
        } else {
            // Some properties missing: use the synthetic defaults constructor with the presence mask
            val localConstructor: Constructor<SystemStatusNetData> =
                this.constructorRef ?:
                    SystemStatusNetData::class.java.getDeclaredConstructor(
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Int::class.javaPrimitiveType!!,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            // Example: {"internet_ok": true} leaves mask at -2 with bit 1 still set, so swarmOk
            // takes its default false while internetOk is true; {} leaves -1 and both become
            // false. The final null fills the marker parameter.
            return localConstructor.newInstance(
                internetOkVal,
                swarmOkVal,
                mask,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: SystemStatusNetData?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }

        writer.beginObject()
        writer.name("internet_ok")
        booleanAdapter.toJson(writer, value_.internetOk)
        writer.name("swarm_ok")
        booleanAdapter.toJson(writer, value_.swarmOk)
        writer.endObject()
    }

    /**
     * 41 is the exact length of GeneratedJsonAdapter(SystemStatusNetData): 21 + 19 + 1 characters.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("SystemStatusNetData").append(')')
    }
}
