/*
 * Turns a JSON object with an optional success key into BlockUserResponseData and back, passing
 * the value itself to the Boolean adapter Moshi supplies. Reading records in a bit mask whether
 * success appeared. If it did, the primary constructor runs directly; if not, a reflected
 * constructor takes the mask and applies the declared default. That constructor is looked up once
 * and then cached. Writing always emits the success key, even when its value is null.
 */
package com.jalberio.im.component.universe.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class BlockUserResponseDataJsonAdapter(moshi: Moshi) : JsonAdapter<BlockUserResponseData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success")
    private val successAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet(), "success"
    )

    @Volatile private var constructorCache: Constructor<BlockUserResponseData>? = null

    override fun fromJson(reader: JsonReader): BlockUserResponseData {
        // All bits start set, and clearing bit 0 marks success as seen, so -1 means absent and
        // 0xfffffffe means present.
        var mask = -1
        var success: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { success = successAdapter.fromJson(reader); mask = mask and 0xfffffffe.toInt() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Only a present key lets the plain constructor run; otherwise the mask must reach the
        // defaults constructor so it fills success itself.
        if (mask == 0xfffffffe.toInt()) {
            return BlockUserResponseData(success = success)
        }

        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorCache ?: BlockUserResponseData::class.java
            .getDeclaredConstructor(Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorCache = it }

        // The trailing null fills the marker parameter, and mask -1 asks for the default of the
        // single parameter.
        return localConstructor.newInstance(success, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: BlockUserResponseData?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        successAdapter.toJson(writer, value_.success)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BlockUserResponseData)"
}
