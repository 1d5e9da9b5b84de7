/*
 * Converts BlockUserListResponseData to and from a JSON object with Moshi's streaming reader and
 * writer. fromJson matches each key to an index in a fixed name list and sends its value through
 * one shared nullable-string adapter. It skips unknown keys. toJson writes all five keys in a
 * fixed order.
 */
package com.jalberio.im.component.universe.data

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@StabilityInferred(parameters = 0)
class BlockUserListResponseDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BlockUserListResponseData>() {
    /**
     * Each name's position is the index checked in fromJson's when, so 0 is address through 4
     * open_address; reordering moves values into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("address", "address_base16", "address_base32", "entry", "open_address")

    /**
     * One String? adapter serves all five fields; "address" is only the field name Moshi passes
     * along for its messages.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "address")

    override fun toString(): String = "GeneratedJsonAdapter(BlockUserListResponseData)"

    override fun fromJson(reader: JsonReader): BlockUserListResponseData {
        // A key absent from the JSON leaves its field null; if a key repeats, the last value wins.
        var address: String? = null
        var addressBase16: String? = null
        var addressBase32: String? = null
        var entry: String? = null
        var openAddress: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> address = stringAdapter.fromJson(reader)
                1 -> addressBase16 = stringAdapter.fromJson(reader)
                2 -> addressBase32 = stringAdapter.fromJson(reader)
                3 -> entry = stringAdapter.fromJson(reader)
                4 -> openAddress = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown key: both its name and its value are consumed so the loop can go on
                    // to the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The arguments are positional, so addressBase32 goes into the uid property.
        return BlockUserListResponseData(address,
                addressBase16,
                addressBase32,
                entry,
                openAddress)
    }

    override fun toJson(writer: JsonWriter, value_: BlockUserListResponseData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written even when its value is null; whether a null is kept depends on the
        // writer's serializeNulls setting.
        writer.name("address")
        stringAdapter.toJson(writer, value_.address)
        writer.name("address_base16")
        stringAdapter.toJson(writer, value_.address16)
        writer.name("address_base32")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("entry")
        stringAdapter.toJson(writer, value_.entry)
        writer.name("open_address")
        stringAdapter.toJson(writer, value_.openAddress)
        writer.endObject()
    }

}
