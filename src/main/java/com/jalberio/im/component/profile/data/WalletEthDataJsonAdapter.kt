/*
 * Reads and writes WalletEthData as a JSON object with the keys address, name and desc, using one
 * shared String adapter for all three. fromJson clears one bit of mask0 for each known key it
 * reads. If all three keys were read, it calls the normal constructor. Otherwise it uses the
 * reflective default-argument constructor, which is looked up once and cached in constructorRef,
 * so absent properties get their declared defaults. toJson always writes all three keys and
 * rejects a null value.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WalletEthDataJsonAdapter(moshi: Moshi) : JsonAdapter<WalletEthData>() {

    /**
     * Key order sets the indices that selectName returns: address is 0, name is 1 and desc is 2.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("address", "name", "desc")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "address")

    /**
     * Volatile so that a constructor cached by one thread is visible to other threads; if two
     * threads race, each simply looks it up and stores the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<WalletEthData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WalletEthData)"

    override fun fromJson(reader: JsonReader): WalletEthData {
        reader.beginObject()
        var address: String? = null
        var name: String? = null
        var desc: String? = null
        // Starts with every bit set; bits 0, 1 and 2 mean that address, name and desc are still
        // absent.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys give -1 and are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    address = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    name = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    desc = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.endObject()
        // -1 with its low three bits cleared is -8, so this holds only when all three keys
        // appeared. If the JSON has only address, mask0 is -2 and the else branch runs.
        return if (mask0 == -0x8) {
            WalletEthData(address, name, desc)
        } else {
            // Fields missing from the JSON take the constructor defaults via the synthetic constructor
            val localConstructor: Constructor<WalletEthData> = this.constructorRef
                ?: WalletEthData::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter; the bits still set in mask0 tell the
            // constructor which arguments to replace with defaults.
            localConstructor.newInstance(address, name, desc, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: WalletEthData?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("address")
        stringAdapter.toJson(writer, value_.address)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("desc")
        stringAdapter.toJson(writer, value_.desc)
        writer.endObject()
    }
}
