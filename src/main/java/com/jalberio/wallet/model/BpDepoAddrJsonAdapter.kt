/*
 * Reads and writes BpDepoAddr as a JSON object with btc and eth keys, both through one String
 * adapter. fromJson starts each local at the class's own default. It always calls the constructor
 * directly with every value, so it needs no mask or reflection.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BpDepoAddrJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BpDepoAddr>() {
  private val options: JsonReader.Options = JsonReader.Options.of("btc", "eth")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "btc")

  override fun fromJson(reader: JsonReader): BpDepoAddr {
    // Both locals start as empty strings, matching BpDepoAddr's defaults, so a missing key keeps
    // the empty string while an explicit JSON null gives null.
    var btc: String? = ""
    var eth: String? = ""
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> btc = stringAdapter.fromJson(reader)
        1 -> eth = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BpDepoAddr(
        btc = btc,
        eth = eth
    )
  }

  override fun toJson(writer: JsonWriter, value: BpDepoAddr?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("btc")
    stringAdapter.toJson(writer, value.btc)
    writer.name("eth")
    stringAdapter.toJson(writer, value.eth)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(BpDepoAddr)"
}
