/*
 * Converts BpTransData to and from JSON with the keys total and list. list goes through an adapter
 * for List<BpTransHistory> built with Types.newParameterizedType. fromJson tracks the keys it sees
 * in mask0. It uses the plain constructor when both keys appeared, and otherwise a defaults
 * constructor cached in constructorRef. toJson writes total, then list.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BpTransDataJsonAdapter(moshi: Moshi) : JsonAdapter<BpTransData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("total", "list")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "total")
    /**
     * The parameterized type keeps the element type BpTransHistory, so Moshi resolves an adapter
     * for the entries rather than for a raw list.
     */
    private val listAdapter: JsonAdapter<List<BpTransHistory>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, BpTransHistory::class.java),
            emptySet(), "list")

    // Cached constructor that applies the default values of absent properties
    @Volatile
    private var constructorRef: Constructor<BpTransData>? = null

    override fun fromJson(reader: JsonReader): BpTransData {
        var total: String? = null
        var list: List<BpTransHistory>? = null
        // One bit per property, cleared once the property was read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    total = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    list = listAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, so both keys were read, even if either held null.
        if (mask0 == -4) {
            return BpTransData(
                total = total,
                list = list
            )
        }
        // The constructor is looked up with the erased List class, since generic element types are
        // not part of a Java constructor signature. The lookup runs once, and later calls reuse
        // constructorRef.
        val localConstructor: Constructor<BpTransData> = this.constructorRef
            ?: BpTransData::class.java.getDeclaredConstructor(String::class.java,
                List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: {"list":[]} leaves mask -3, so total falls back to its empty-string default
        // while list is the empty list.
        return localConstructor.newInstance(total, list, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: BpTransData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total")
        stringAdapter.toJson(writer, value.total)
        writer.name("list")
        listAdapter.toJson(writer, value.list)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BpTransData)"
}
