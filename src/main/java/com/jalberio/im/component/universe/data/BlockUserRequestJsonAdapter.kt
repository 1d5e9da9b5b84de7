/*
 * Converts BlockUserRequest to and from JSON with Moshi's streaming API. Six string fields share
 * one String? adapter, and id uses a boxed Int adapter. fromJson uses each key's position in the
 * name list to pick a when branch and skips unknown keys. toJson writes all seven keys in a fixed
 * order.
 */
package com.jalberio.im.component.universe.data

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@StabilityInferred(parameters = 0)
class BlockUserRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BlockUserRequest>() {
    /**
     * The position here is the index used below; for example "id" is index 1, so it goes to
     * integerAdapter and not to the string adapter.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("op", "id", "addr", "address", "open_address", "link", "greeting")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "op")

    /**
     * javaObjectType asks for java.lang.Integer, so a JSON null for id can become a Kotlin null.
     */
    private val integerAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

    override fun toString(): String = "GeneratedJsonAdapter(BlockUserRequest)"

    override fun fromJson(reader: JsonReader): BlockUserRequest {
        // Keys absent from the JSON leave these locals null, which matches the constructor
        // defaults.
        var op: String? = null
        var id: Int? = null
        var addr: String? = null
        var address: String? = null
        var openAddress: String? = null
        var link: String? = null
        var greeting: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> op = stringAdapter.fromJson(reader)
                1 -> id = integerAdapter.fromJson(reader)
                2 -> addr = stringAdapter.fromJson(reader)
                3 -> address = stringAdapter.fromJson(reader)
                4 -> openAddress = stringAdapter.fromJson(reader)
                5 -> link = stringAdapter.fromJson(reader)
                6 -> greeting = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown key: its name and value are both discarded.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The arguments are positional and must follow the constructor order op, id, addr,
        // address, openAddress, link, greeting.
        return BlockUserRequest(
            op,
            id,
            addr,
            address,
            openAddress,
            link,
            greeting
        )
    }

    override fun toJson(writer: JsonWriter, value_: BlockUserRequest?) {
        // A null top-level value is rejected; the message points to wrapping the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("op")
        stringAdapter.toJson(writer, value_.op)
        writer.name("id")
        integerAdapter.toJson(writer, value_.id)
        writer.name("addr")
        stringAdapter.toJson(writer, value_.addr)
        writer.name("address")
        stringAdapter.toJson(writer, value_.address)
        writer.name("open_address")
        stringAdapter.toJson(writer, value_.openAddress)
        writer.name("link")
        stringAdapter.toJson(writer, value_.link)
        writer.name("greeting")
        stringAdapter.toJson(writer, value_.greeting)
        writer.endObject()
    }

}
